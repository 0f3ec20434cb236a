package com.branoro.msmartsdk.access.local.request;

/**
 * Body of the LAN scan broadcast (0x92): the scan mark and the phone's protocol version.
 */
public class DeviceScanRequest {
    private static final byte[] SCAN_BODY = {(byte) 0x92, 0x01};

    public byte[] toBytes() {
        return SCAN_BODY.clone();
    }
}
