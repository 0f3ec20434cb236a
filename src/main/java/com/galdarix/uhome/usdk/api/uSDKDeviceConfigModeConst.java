package com.galdarix.uhome.usdk.api;

/** Ways to configure a device's Wi-Fi. */
public enum uSDKDeviceConfigModeConst {
    CONFIG_MODE_SMARTCONFIG, CONFIG_MODE_SOFTAP
}
