/*
 * Gets device type and model from an A0 reply: the WiFi datagram body is decoded as a UART frame,
 * and that frame's body is read as header, type byte and two model bytes.
 */
package com.branoro.msmartsdk.access.local.response;

import com.branoro.msmartsdk.access.common.UartDatagram;
import com.branoro.msmartsdk.access.common.WifiDatagram;

/**
 * <p>函数名：获取A0消息的数据类结果</p>
 * <p>目的：</p>
 * <ul>
 *     <li>发送：发送功能码为0xA0时，查询设备类型、设备型号等信息。</li>
 *     <li>接收：</li>
 *     <dl>
 *     		<dt>帧头(1 byte)</dt>
 *     		<dt>设备类型(1 byte)</dt>
 *     		<dt>设备机型(2 bytes)</dt>
 *     </dl>
 * </ul>
 *
 */
public class GetA0InfoResult extends DeviceDataResult {

    private byte deviceType;
    private short deviceSubType;

    public static GetA0InfoResult parseDataBytes(byte[] data){
        // At least four bytes are needed; shorter or null data gives null.
        if( data == null || data.length <= 3 ) {
            return null;
        }
        GetA0InfoResult result = new GetA0InfoResult();
        result.deviceType = data[1];
        // data[3] is the high byte and data[2] the low: 0x34, 0x12 gives 0x1234.
        short temp = (short) (data[3] << 8);
        result.deviceSubType = (short) (temp | (data[2] & 0xFF));
        return result;
    }

    public short getDeviceSubType() {
        return deviceSubType;
    }

    public byte getDeviceType() {
        return deviceType;
    }

    @Override
    public GetA0InfoResult parseDataBytes(WifiDatagram datagram) {
        GetA0InfoResult result = null;
        UartDatagram uartDatagram = UartDatagram.fromDataBytes(datagram.getBody());
        // Null when the body does not decode as a UART frame.
        if(uartDatagram != null){
            result = parseDataBytes(uartDatagram.getBody());
        }
        return result;
    }
}
