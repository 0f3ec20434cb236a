/*
 * Receives manager-wide events: a device bound or unbound by its id, devices added to or removed
 * from the list as batches, and changes of the cloud connection state.
 */
package com.galdarix.uhome.usdk.api.interfaces;

import com.galdarix.uhome.usdk.api.uSDKCloudConnectionState;
import com.galdarix.uhome.usdk.api.uSDKDevice;

import java.util.List;

public interface IuSDKDeviceManagerListener {
    void onDeviceBind(String deviceId);

    void onDeviceUnBind(String deviceId);

    void onDevicesAdd(List<uSDKDevice> devices);

    void onDevicesRemove(List<uSDKDevice> devices);

    void onCloudConnectionStateChange(uSDKCloudConnectionState state);
}
