/*
 * Builds and parses serial frames that start with 0xAA, keeping both the decoded fields and the
 * raw byte array. Byte layout: 0 header, 1 length, 2 device type, 3 frame check, 4 and 5 zero, 6
 * message ID, 7 message version, 8 protocol version, 9 message type, then the body and a final
 * checksum. encodeDataBytes sets the length to every byte except the header, so a frame is length
 * + 1 bytes, and sets the checksum so that bytes 1 through the last sum to zero modulo 256.
 * setMsgID keeps that sum true when it rewrites the ID in place.
 */
package com.branoro.msmartsdk.access.common;

import java.util.Random;

public class UartDatagram {

    public static final byte MSG_TYPE_DEV_CONTROL = 0x02;//设备控制

    public static final byte MSG_TYPE_DEV_QUERY = 0x03;//状态请求

    public static final byte MSG_TYPE_DEV_RUNNING_STATE_REPORT = 0x04;//设备运行状态上报

    public static final byte MSG_TYPE_DEV_RUNNING_STATE_REPORT_NEED_RESPONSE = 0x05;//设备运行状态上报，需要返回响应包

    public static final byte MSG_TYPE_DEV_ERROR_REPORT = 0x06;//错误上报

    public static final byte MSG_TYPE_DEV_ERROR_REPORT_NEED_RESPONSE = 0x0A;//设备错误上报，需要返回响应包

    public static final byte MSG_TYPE_DEV_GET_SN = 0x07;//获取SN码

    public static final byte MSG_TYPE_DEV_NET_CONNECTED = 0x0D;//联网提醒

    public static final byte MSG_TYPE_BASIC_INFO_QUERY = (byte) 0xA0;//获取基本信息

    private static final Random random = new Random();
    private byte header; // 帧头
    private byte length; // 长度
    private byte deviceType; // 设备类型
    private byte frameCheckCode; // 帧校验码
    private byte msgID; // 消息ID
    private byte version; // 消息版本
    private byte protocolVersion; // 协议版本
    private byte msgType; // 消息类型
    private byte[] body; //消息体
    private byte checkCode; // 校验码(低位求和取反加一)
    private byte[] rawData; // 数据原型

    public byte getMsgID() {
        return msgID;
    }

    public void setMsgID(byte msgID) {
        this.rawData[6] = msgID;
        // The checksum is shifted by the ID change instead of being recomputed, so this.msgID must
        // still hold the old ID at this point; e.g. changing ID 5 to 7 with checksum 0xE2 gives
        // 0xE2 - 7 + 5 = 0xE0. Needs rawData, so it only works on frames from fromDataBytes or
        // encodeDataBytes.
        this.checkCode = (byte) (this.checkCode - msgID + this.msgID);
        this.rawData[this.rawData.length - 1] = this.checkCode;
        this.msgID = msgID;
    }

    public byte[] getBody() {
        return body;
    }

    public byte getCheckCode() {
        return checkCode;
    }

    public byte getDeviceType() {
        return deviceType;
    }

    public byte getFrameCheckCode() {
        return frameCheckCode;
    }

    public byte getHeader() {
        return header;
    }

    public byte getLength() {
        return length;
    }

    public byte getMsgType() {
        return msgType;
    }

    public byte getProtocolVersion() {
        return protocolVersion;
    }

    /**
     * Both raw getters return the stored array itself, so writes to it change this frame.
     */
    public byte[] getRawDataBytes() {
        return this.rawData;
    }

    public byte getVersion() {
        return version;
    }

    public byte[] getDataBytes() {
        return this.rawData;
    }

    /**
     * 帧原始数据转Java对象
     */
    public static UartDatagram fromDataBytes(byte[] rawData) {
        UartDatagram gram = null;
        // Needs at least 11 bytes (ten leading bytes plus checksum) and 0xAA first, otherwise
        // returns null. The body size comes from the array length, bytes 10 to second-to-last; the
        // length and check bytes are kept as read, and the caller's array is stored, not copied.
        if (rawData != null && rawData.length >= 11) {
            byte header = rawData[0];// 1字节
            if ((byte) 0xAA == header) {
                gram = new UartDatagram();
                gram.header = header;
                gram.length = rawData[1];
                gram.deviceType = rawData[2];
                gram.frameCheckCode = rawData[3];
                gram.msgID = rawData[6];
                gram.version = rawData[7];
                gram.protocolVersion = rawData[8];
                gram.msgType = rawData[9];
                byte[] bodyData = new byte[rawData.length - 11];
                System.arraycopy(rawData, 10, bodyData, 0, rawData.length - 11);
                gram.body = bodyData;
                gram.checkCode = rawData[rawData.length - 1];
                gram.rawData = rawData;
            }
        }
        return gram;
    }

    /**
     * 数据转数据帧
     */
    public static UartDatagram encodeDataBytes(byte[] deviceRawData, byte msgType, byte deviceType, byte msgID) {

        UartDatagram gram = new UartDatagram();
        gram.header = (byte) 0xAA;
        // Bytes 1 to 9, the body and the checksum make 10 + body length. A body over 117 bytes
        // wraps the length byte negative (10 + 118 = 128 becomes -128), and the array allocation
        // below then throws.
        gram.length = (byte) (10 + (deviceRawData == null ? 0 : deviceRawData.length));
        gram.deviceType = deviceType;
        // The frame check is the length XOR the device type, e.g. 0x0A ^ 0x01 = 0x0B.
        gram.frameCheckCode = (byte) (gram.length ^ gram.deviceType);
        gram.msgID = msgID;
        gram.version = 0x00;
        gram.protocolVersion = 0x00;
        gram.msgType = msgType;
        gram.body = deviceRawData;

        // Bytes 4 and 5 are zero, so this sum covers bytes 1 through 9 plus the body. Example with
        // device type 0x01, ID 0x05, type 0x03 and no body: length 0x0A, frame check 0x0B, sum 30,
        // checksum -30 = 0xE2.
        int checkCodeVal = gram.length + gram.deviceType + gram.frameCheckCode + gram.msgID + gram.version + gram.protocolVersion + gram.msgType;

        if (null != gram.body) {
            for (byte bodyByte : gram.body) {
                checkCodeVal += bodyByte;
            }
        }

        // ~x + 1 is two's-complement negation, so adding the checksum brings the frame sum to zero
        // modulo 256.
        gram.checkCode = (byte) (~checkCodeVal + 1);

        byte[] rawData = new byte[gram.length + 1];

        rawData[0] = gram.header;
        rawData[1] = gram.length;
        rawData[2] = gram.deviceType;
        rawData[3] = gram.frameCheckCode;
        rawData[4] = 0;
        rawData[5] = 0;
        rawData[6] = gram.msgID;
        rawData[7] = gram.version;
        rawData[8] = gram.protocolVersion;
        rawData[9] = gram.msgType;
        if (null != gram.body) {
            System.arraycopy(gram.body, 0, rawData, 10, gram.body.length);
        }
        rawData[rawData.length - 1] = gram.checkCode;

        gram.rawData = rawData;

        return gram;
    }

    public static byte createMessageID() {
        // nextInt(254) yields 0 to 253, so IDs run from 1 to 254 and are never 0 or 0xFF.
        byte msgID = (byte) (random.nextInt(254) + 1);
        return msgID;
    }

}
