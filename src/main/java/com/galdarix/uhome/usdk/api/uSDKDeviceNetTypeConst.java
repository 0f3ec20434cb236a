package com.galdarix.uhome.usdk.api;

/** How a device is reached: over the LAN, through the cloud, or through the noumenon kernel. */
public enum uSDKDeviceNetTypeConst {
    NET_LOCAL("local"), NET_REMOTE("remote"), NET_NOUMENON("noumenon");

    private final String value;

    uSDKDeviceNetTypeConst(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
