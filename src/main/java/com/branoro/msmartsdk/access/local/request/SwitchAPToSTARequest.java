package com.branoro.msmartsdk.access.local.request;

/**
 * Body of 0x81: asks the device to leave its hotspot and join the router.
 */
public class SwitchAPToSTARequest {
    public byte[] toBytes() {
        return new byte[]{0x01};
    }
}
