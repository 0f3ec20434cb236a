/*
 * Receives Search's device events, from its discovery thread or from stopSearch.
 */
package com.galdarix.uhome.search.api;

public interface SearchCallBack {
    void onDeviceAdd(DeviceInfo info);

    void onDeviceDel(DeviceInfo info, int offlineReason);

    void onDeviceUpdate(DeviceInfo info);
}
