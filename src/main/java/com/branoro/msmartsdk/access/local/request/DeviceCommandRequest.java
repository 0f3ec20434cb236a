/*
 * Holds the fields of one device command and encodes them with UartDatagram.encodeDataBytes into
 * the raw bytes of a UART frame. The body stays null when the three-argument constructor is used.
 */
package com.branoro.msmartsdk.access.local.request;

import com.branoro.msmartsdk.access.common.UartDatagram;

/**
 * <p>
 * 函数名：设备命令请求
 * </p>
 */
public class DeviceCommandRequest {

    protected byte mDeviceType; //设备类型
    protected byte mMessageID; //消息ID
    protected byte mMessageType; //消息类型
    protected byte[] mBodyData; //主体数据

    public DeviceCommandRequest(byte deviceType, byte messageID, byte messageType) {
        this.mDeviceType = deviceType;
        this.mMessageID = messageID;
        this.mMessageType = messageType;
    }

    public DeviceCommandRequest(byte deviceType, byte messageID, byte messageType, byte[] bodyData) {
        this.mDeviceType = deviceType;
        this.mMessageID = messageID;
        this.mMessageType = messageType;
        // The array is kept by reference, so later changes to it change what toBytes encodes.
        this.mBodyData = bodyData;
    }

    public byte getDeviceType() {
        return mDeviceType;
    }

    public void setDeviceType(byte deviceType) {
        this.mDeviceType = deviceType;
    }

    public byte getMessageID() {
        return mMessageID;
    }

    public void setMessageID(byte messageID) {
        this.mMessageID = messageID;
    }

    public byte getMessageType() {
        return mMessageType;
    }

    public void setMessageType(byte messageType) {
        this.mMessageType = messageType;
    }

    public byte[] getBodyData() {
        return mBodyData;
    }

    public void setBodyData(byte[] bodyData) {
        this.mBodyData = bodyData;
    }

    /**
     * 转为字节数据
     *
     * @return 编码后的字节数据，编码失败时为null
     */
    public byte[] toBytes() {
        // The encoder takes body, message type, device type and message ID, an order different
        // from the constructors.
        UartDatagram mUartDatagram = UartDatagram.encodeDataBytes(mBodyData,
                mMessageType, mDeviceType, mMessageID);
        return mUartDatagram != null ? mUartDatagram.getRawDataBytes() : null;
    }

}
