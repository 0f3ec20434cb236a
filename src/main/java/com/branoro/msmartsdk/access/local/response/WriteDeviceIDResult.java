/*
 * Builds the reply to a write-device-ID request by turning the whole body into a string with
 * Util.bytesToHexString; a null or empty body gives a null result.
 */
package com.branoro.msmartsdk.access.local.response;

import com.branoro.msmartsdk.access.common.WifiDatagram;
import com.branoro.msmartsdk.common.utils.Util;

/**
 * <pre>
 *     desc   : 写入设备ID-响应结果
 * </pre>
 */
public class WriteDeviceIDResult extends DeviceDataResult {
    private String deviceID;

    public String getDeviceID() {
        return deviceID;
    }

    public static WriteDeviceIDResult parseDataBytes(byte[] data) {
        WriteDeviceIDResult result = null;
        if (data != null && data.length != 0) {
            result = new WriteDeviceIDResult();
            // Every byte of the body goes into the ID, not just a prefix.
            result.deviceID = Util.bytesToHexString(data);
        }
        return result;
    }

    @Override
    public DeviceDataResult parseDataBytes(WifiDatagram wifiDatagram) {
        return parseDataBytes(wifiDatagram.getBody());
    }

}
