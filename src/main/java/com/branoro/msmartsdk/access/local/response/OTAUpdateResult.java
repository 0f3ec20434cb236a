/*
 * Reads the one-byte OTA status from the datagram body, to be compared with the status constants.
 */
package com.branoro.msmartsdk.access.local.response;

import com.branoro.msmartsdk.access.common.WifiDatagram;

/**
 * <p> 
 * 函数名：OTA结果返回
 * </p>
 *
 */
public class OTAUpdateResult extends DeviceDataResult {

    public static byte SUCCESS = 0x00;
    public static byte UNKOWN_MESSAGE = 0x64;//100
    public static byte NOT_FIND_FILE = 0x65;//101
    public static byte DOWNLOAD_ERROR = 0x66;//102
    public static byte FILE_CHECKSUM_ERROR = 0x67;//103
    public static byte TFTP_TIMEOUI = 0x68;//104
    public static byte BAD_FILE_NAME = 0x69;//105
    public static byte NONSUPPORT_PROTOCOL = 0x6A;//106
    public static byte INVALID_PARTITION = 0x6B;//107
    public static byte IMAGE_HDR_ERROR = 0x6C;//108
    private byte status;

    public static OTAUpdateResult parseDataBytes(byte[] data) {
        // Never returns null; null or empty data leaves status 0, the same value as SUCCESS.
        OTAUpdateResult result = new OTAUpdateResult();
        if(data != null && data.length > 0){
            result.status = data[0];
        }
        return result;
    }

    public byte getStatus(){
        return status;
    }

    @Override
    public DeviceDataResult parseDataBytes(WifiDatagram datagram) {
        return parseDataBytes(datagram.getBody());
    }
}
