package com.branoro.msmartsdk.access.security.secsmarts.utils;

/**
 * Settings of the SecureSmarts frames: whether devices without SST are served, and the commands
 * in the low nibble of header byte 5.
 */
public final class SstSetting {
    public static boolean SUPPORT_LEGACY = true;
    public static final byte REQUEST_CMD = 0;
    public static final byte RESPONSE_CMD = 1;
    public static final byte DATA_CMD = 3;
    public static final byte PLAIN_CMD = 0x0F;

    private SstSetting() {
    }
}
