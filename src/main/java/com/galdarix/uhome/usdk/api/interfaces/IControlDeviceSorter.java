package com.galdarix.uhome.usdk.api.interfaces;

import com.galdarix.uhome.control.base.api.ControlDevice;
import com.galdarix.uhome.usdk.api.uSDKDevice;

import java.util.ArrayList;

/**
 * Chooses among the transports of a device: which one drives it (the first of the ranking) and
 * which ones stay connected.
 */
public interface IControlDeviceSorter {
    ArrayList<ControlDevice> sortByPriority(uSDKDevice device, ArrayList<ControlDevice> controlDevices);

    ArrayList<ControlDevice> needConnect(uSDKDevice device, ArrayList<ControlDevice> controlDevices, ControlDevice mainDevice);

    default ArrayList<ControlDevice> electControlDevices(uSDKDevice device, ArrayList<ControlDevice> controlDevices) {
        return sortByPriority(device, controlDevices);
    }

    default ArrayList<ControlDevice> getConnectDevices(uSDKDevice device, ArrayList<ControlDevice> controlDevices, ControlDevice mainDevice) {
        return needConnect(device, controlDevices, mainDevice);
    }
}
