package com.galdarix.uhome.usdk.api;

import com.galdarix.uhome.search.api.ScannedDevice;

/** A device waiting for Wi-Fi configuration. */
public class ConfigurableDevice {

    private final String tag;

    public ConfigurableDevice(ScannedDevice device) {
        this.tag = device.getTag();
    }
}
