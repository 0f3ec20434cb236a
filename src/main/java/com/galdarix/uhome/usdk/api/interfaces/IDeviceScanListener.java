/*
 * Receives scan events: a configurable device found or gone, and the permissions the scan was
 * denied, each with a reason.
 */
package com.galdarix.uhome.usdk.api.interfaces;

import com.galdarix.uhome.usdk.api.ConfigurableDevice;

public interface IDeviceScanListener {
    void onDeviceScanned(ConfigurableDevice device);

    void onDeviceRemoved(ConfigurableDevice device);

    void onPermissionDenied(String[] deniedPermissions, String[] permissionReasons);
}
