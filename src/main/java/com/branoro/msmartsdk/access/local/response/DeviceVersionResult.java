/*
 * Parses a version reply whose first five bytes are BCD: function code, two bytes combined as
 * hundreds and units, version, year and week. Bodies shorter than LENGTH_ALL (20) give null,
 * though only five bytes are read.
 */
package com.branoro.msmartsdk.access.local.response;

import com.branoro.msmartsdk.access.common.WifiDatagram;

/**
 * <p> 
 * 函数名：设备软件数据返回
 * </p>
 *
 */
public class DeviceVersionResult extends DeviceDataResult{

    public static final int LENGTH_ALL = 20;

    /**
     * 功能码，BCD解码后的值
     */
    private byte functionCode;
    /**
     * 该域由两个字节的BCD值组成（前一字节×100＋后一字节）
     */
    private short hardwareAndProtocol;
    /**
     * 该域由1个字节组成BCD值
     */
    private byte version;
    /**
     * 该域由1个字节组成BCD值
     */
    private byte year;
    /**
     * 该域由1个字节组成BCD值
     */
    private byte week;

    public static DeviceVersionResult parseDataBytes(byte[] datas){
        DeviceVersionResult result = null;
        if(datas != null && datas.length >= LENGTH_ALL){
            int index = 0;

            result = new DeviceVersionResult();

            byte b = datas[index];
            result.functionCode = bcdToDecimal(b);

            index ++;
            byte[] data = new byte[2];
            data[0] = datas[index];

            index ++;
            data[1] = datas[index];

            // Example: 0x12 then 0x34 gives 12 * 100 + 34 = 1234, within short range.
            int temp = bcdToDecimal(data[0]);
            temp = temp * 100 + bcdToDecimal(data[1]);
            result.hardwareAndProtocol = (short) temp;

            index ++;
            result.version = bcdToDecimal(datas[index]);

            index++;
            result.year= bcdToDecimal(datas[index]);

            index++;
            result.week = bcdToDecimal(datas[index]);
        }
        return result;
    }

    /**
     * bcd解码
     * @param bcd
     * @return
     */
    private static byte bcdToDecimal(byte bcd){
        // High nibble times ten plus low nibble: 0x25 gives 25.
        return (byte) ((char)(((bcd&0xF0)>>4)*10+(bcd&0x0F)));
    }

    public byte getFunctionCode() {
        return functionCode;
    }

    public short getHardwareAndProtocol() {
        return hardwareAndProtocol;
    }

    public byte getVersion() {
        return version;
    }

    public byte getYear() {
        return year;
    }

    public byte getWeek() {
        return week;
    }

    @Override
    public DeviceDataResult parseDataBytes(WifiDatagram datagram) {
        return parseDataBytes(datagram.getBody()); 
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(" functionCode: ").append(String.valueOf(functionCode))
        .append(" hardwareAndProtocol: ").append(String.valueOf(hardwareAndProtocol))
        .append(" version: ").append(String.valueOf(version))
        .append(" year: ").append(String.valueOf(year))
        .append(" week: ").append(String.valueOf(week));
        return super.toString() + sb.toString();
    }
}
