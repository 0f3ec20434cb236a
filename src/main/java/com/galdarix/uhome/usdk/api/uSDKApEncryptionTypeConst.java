package com.galdarix.uhome.usdk.api;

/** Encryption of a Wi-Fi access point. */
public enum uSDKApEncryptionTypeConst {
    NONE, WEP, WPA_PSK, WPA2_PSK, WPA_WPA2_PSK, UNKNOWN;

    /** The type of this name; UNKNOWN for an unknown one. */
    public static uSDKApEncryptionTypeConst getInstance(String name) {
        try {
            return valueOf(name);
        } catch (RuntimeException e) {
            return UNKNOWN;
        }
    }
}
