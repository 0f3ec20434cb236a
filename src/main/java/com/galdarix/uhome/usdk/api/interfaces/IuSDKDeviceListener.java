/*
 * Receives the events of a device: alarms, changed attribute values, online status with an error
 * id, changed base info and a new sub-device list. Each call passes the device it concerns, so one
 * listener can tell several devices apart.
 */
package com.galdarix.uhome.usdk.api.interfaces;

import com.galdarix.uhome.usdk.api.uSDKDevice;
import com.galdarix.uhome.usdk.api.uSDKDeviceAlarm;
import com.galdarix.uhome.usdk.api.uSDKDeviceAttribute;
import com.galdarix.uhome.usdk.api.uSDKDeviceStatusConst;

import java.util.ArrayList;
import java.util.List;

public interface IuSDKDeviceListener {
    void onDeviceAlarm(uSDKDevice device, List<uSDKDeviceAlarm> alarms);

    void onDeviceAttributeChange(uSDKDevice device, List<uSDKDeviceAttribute> attributes);

    void onDeviceOnlineStatusChange(uSDKDevice device, uSDKDeviceStatusConst status, int errorId);

    void onDeviceBaseInfoChange(uSDKDevice device);

    void onSubDeviceListChange(uSDKDevice device, ArrayList<uSDKDevice> subDevices);
}
