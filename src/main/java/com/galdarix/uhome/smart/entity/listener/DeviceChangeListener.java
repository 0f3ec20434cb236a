/*
 * Told the id of a device when it is added or removed.
 */
package com.galdarix.uhome.smart.entity.listener;

public interface DeviceChangeListener {
    void onDeviceAdded(String devId);

    void onDeviceRemoved(String devId);
}
