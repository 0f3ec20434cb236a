package com.branoro.msmartsdk.access.local.request;

/**
 * Body of 0x88: asks the device to fetch its new firmware from the phone (TFTP) and flash it.
 */
public class OTAUpdateRequest {
    public byte[] toBytes() {
        return new byte[]{0x01};
    }
}
