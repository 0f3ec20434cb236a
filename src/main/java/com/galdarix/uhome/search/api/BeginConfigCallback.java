/*
 * Called by Search's scan thread as devices waiting for configuration appear and vanish.
 */
package com.galdarix.uhome.search.api;

public interface BeginConfigCallback {
    void onDeviceScanned(ScannedDevice device);

    void onDeviceRemoved(ScannedDevice device);

    void onPermissionDenied(String[] deniedPermissions, String[] permissionReasons);
}
