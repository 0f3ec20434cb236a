/*
 * Reads a Wi-Fi configuration reply whose first body byte is an error code, meant to be compared
 * with the RESULT_* constants; a null or empty body yields null instead of a result.
 */
package com.branoro.msmartsdk.access.local.response;

import com.branoro.msmartsdk.access.common.WifiDatagram;

public class WifiConfigResult  extends DeviceDataResult {
    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_FAILED_SSID_INVALID = 1;
    public static final int RESULT_FAILED_PASSWORD_INVALID = 2;
    public static final int RESULT_FAILED_BSSID_INVALID = 3;
    /**
     * Stored as a signed byte, so it matches the small int constants directly, for example 2
     * compares equal to RESULT_FAILED_PASSWORD_INVALID.
     */
    private byte errorCode;

    public static WifiConfigResult parseDataBytes(byte[] data) {
        WifiConfigResult result = null;
        if (data != null && data.length != 0) {
            result = new WifiConfigResult();
            result.errorCode = data[0];
        }
        return result;
    }

    public byte getErrorCode() {
        return this.errorCode;
    }

    @Override
    public DeviceDataResult parseDataBytes(WifiDatagram wifiDatagram) {
        return parseDataBytes(wifiDatagram.getBody());
    }
}
