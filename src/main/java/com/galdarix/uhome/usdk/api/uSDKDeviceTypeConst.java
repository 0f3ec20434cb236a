package com.galdarix.uhome.usdk.api;

/** Kind of a device; ALL_TYPE in a filter means every kind. */
public enum uSDKDeviceTypeConst {
    ALL_TYPE, UNKNOWN;

    /** The kind of this name; UNKNOWN for an unknown one. */
    public static uSDKDeviceTypeConst getInstance(String name) {
        try {
            return valueOf(name);
        } catch (RuntimeException e) {
            return UNKNOWN;
        }
    }
}
