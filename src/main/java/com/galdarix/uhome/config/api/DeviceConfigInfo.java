package com.galdarix.uhome.config.api;

/** What SoftAP configuration hands to a device (see DeviceConfigInfoImpl). */
public interface DeviceConfigInfo {
}
