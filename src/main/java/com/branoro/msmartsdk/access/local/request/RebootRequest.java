package com.branoro.msmartsdk.access.local.request;

/**
 * Body of 0x82: asks the device to restart.
 */
public class RebootRequest {
    public byte[] toBytes() {
        return new byte[]{0x00};
    }
}
