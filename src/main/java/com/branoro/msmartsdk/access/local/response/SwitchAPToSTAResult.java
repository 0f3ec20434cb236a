/*
 * Wraps the reply to a switch from access-point to station mode; the first body byte is kept as
 * the mode, and a null or empty body gives a null result.
 */
package com.branoro.msmartsdk.access.local.response;

import com.branoro.msmartsdk.access.common.WifiDatagram;

public class SwitchAPToSTAResult  extends DeviceDataResult {
    private byte mode;

    public byte getMode() {
        return mode;
    }

    /**
     * Any bytes after the first are ignored.
     */
    public static SwitchAPToSTAResult parseDataBytes(byte[] data) {
        SwitchAPToSTAResult result = null;
        if (data != null && data.length > 0) {
            result = new SwitchAPToSTAResult();
            result.mode = data[0];
        }
        return result;
    }

    @Override
    public SwitchAPToSTAResult parseDataBytes(WifiDatagram wifiDatagram) {
        return parseDataBytes(wifiDatagram.getBody());
    }
}
