/*
 * Parses a Wi-Fi config write reply laid out as a result byte followed by an optional fail-reason
 * byte; a null or empty body returns null.
 */
package com.branoro.msmartsdk.access.local.response;

import com.branoro.msmartsdk.access.common.WifiDatagram;

public class WriteWifiCfgResult  extends DeviceDataResult {
    public byte result;
    public byte failReason;

    public byte getResult() {
        return result;
    }

    public byte getFailReason() {
        return failReason;
    }

    public static WriteWifiCfgResult parseDataBytes(byte[] data) {
        WriteWifiCfgResult writeWifiCfgResult = null;
        if (data != null && data.length != 0) {
            writeWifiCfgResult = new WriteWifiCfgResult();
            writeWifiCfgResult.result = data[0];
            // A one-byte body, such as a plain success reply, leaves failReason at its default of
            // 0.
            if (data.length > 1) {
                writeWifiCfgResult.failReason = data[1];
            }
        }
        return writeWifiCfgResult;
    }

    @Override
    public WriteWifiCfgResult parseDataBytes(WifiDatagram wifiDatagram) {
        return parseDataBytes(wifiDatagram.getBody());
    }
}
