package com.branoro.msmartsdk.access.local.request;

/**
 * Body of 0x87: asks the device for its firmware version.
 */
public class DeviceVersionRequest {
    public byte[] toBytes() {
        return new byte[]{0x00};
    }
}
