package com.branoro.msmartsdk.access.local.request;

import com.branoro.msmartsdk.common.utils.Util;

import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * Body of 0x43: the device's new id (6 bytes, given as the 12 hex digits of Utils.createDeviceId) followed by its SN (32 bytes, zero padded).
 */
public class WriteDeviceIDRequest {
    private final String sn;
    private final String deviceId;

    public WriteDeviceIDRequest(String sn, String deviceId) {
        this.sn = sn;
        this.deviceId = deviceId;
    }

    public byte[] toBytes() {
        byte[] data = new byte[6 + 32];
        byte[] id = Util.hexStringToBytes(deviceId);
        System.arraycopy(id, 0, data, 0, Math.min(6, id.length));
        byte[] snBytes = sn == null ? new byte[0] : sn.getBytes(Charset.forName("US-ASCII"));
        System.arraycopy(Arrays.copyOf(snBytes, 32), 0, data, 6, 32);
        return data;
    }
}
