/*
 * Callbacks for device events: alarms, attribute changes and online status with an error id.
 * Others report devices added, removed or with changed base info, binding and unbinding with an
 * extra string, and session exceptions by token. The rest carry business messages, cloud
 * connection state and a device's sub-device list, plus a release call.
 */
package com.galdarix.uhome.usdk.api.interfaces;

import com.galdarix.uhome.usdk.api.uSDKCloudConnectionState;
import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.api.uSDKDeviceAlarm;
import com.galdarix.uhome.usdk.api.uSDKDeviceAttribute;
import com.galdarix.uhome.usdk.api.uSDKDeviceStatusConst;

import java.util.ArrayList;
import java.util.List;

/** A sink of the device events DeviceEventDispatcher hands out. */
public interface DeviceEventListener {
    void notifyDeviceAlarm(uSDKDevice device, List<uSDKDeviceAlarm> alarms);

    void notifyDeviceAttributeChange(uSDKDevice device, List<uSDKDeviceAttribute> attributes);

    void notifyDeviceOnlineStatusChange(uSDKDevice device, uSDKDeviceStatusConst status, int errorId);

    void notifyDevicesAdd(List<uSDKDevice> devices);

    void notifyDevicesRemove(List<uSDKDevice> devices);

    void notifyDeviceBind(String extra, String deviceId);

    void notifyDeviceUnBind(String extra, String deviceId);

    void notifySessionException(String token);

    void notifyBusinessMessage(String message);

    void notifyCloudConnectionStateChange(uSDKCloudConnectionState state);

    void notifyDeviceBaseInfoChange(List<uSDKDevice> devices);

    void release();

    void notifySubDevListChange(uSDKDevice device, ArrayList<uSDKDevice> subDevices);
}
