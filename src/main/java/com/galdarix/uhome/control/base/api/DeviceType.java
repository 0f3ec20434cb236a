package com.galdarix.uhome.control.base.api;

/** Kind of a device; the names are those of uSDKDeviceTypeConst. */
public enum DeviceType {
    ALL_TYPE, UNKNOWN;

    public String getValue() {
        return name();
    }
}
