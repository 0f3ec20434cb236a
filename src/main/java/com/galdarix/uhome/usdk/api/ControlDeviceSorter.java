/*
 * Orders and filters the control channels (ControlDevice objects, local or cloud) that can reach
 * one uSDKDevice. sortByPriority copies the list, drops the cloud channel if the device is
 * local-only, and sorts it highest score first. The score is a status weight from the map filled
 * in the constructor plus a type weight (local 2, cloud 1, other 0). needConnect copies the list,
 * removes channels that are available but unconnected, connecting or offline, then applies the
 * same local-only cloud removal. Both methods work on a copy, so the caller's list keeps its order
 * and contents.
 */
package com.galdarix.uhome.usdk.api;

import com.galdarix.library.common.log.Logger;
import com.galdarix.library.common.util.CollectionUtil;
import com.galdarix.uhome.control.base.api.ControlDevice;
import com.galdarix.uhome.control.base.api.DeviceStatus;
import com.galdarix.uhome.control.cloud.api.CloudControlDevice;
import com.galdarix.uhome.control.local.api.LocalControlDevice;
import com.galdarix.uhome.usdk.api.interfaces.DeviceSorter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class ControlDeviceSorter implements DeviceSorter {
    /**
     * Status weights step by 10 while type weights are at most 2, so status decides the order and
     * type only breaks ties: a READY cloud channel scores 51 and beats a CONNECTED local one at
     * 42, while at equal status local 52 beats cloud 51.
     */
    private HashMap<DeviceStatus, Integer> statusPriorities = new HashMap<>();

    public ControlDeviceSorter() {
        statusPriorities.put(DeviceStatus.STATUS_UNCONNECT, 10);
        statusPriorities.put(DeviceStatus.STATUS_OFFLINE, 20);
        statusPriorities.put(DeviceStatus.STATUS_CONNECTING, 30);
        statusPriorities.put(DeviceStatus.STATUS_CONNECTED, 40);
        statusPriorities.put(DeviceStatus.STATUS_READY, 50);
    }

    @Override
    public ArrayList<ControlDevice> sortByPriority(final uSDKDevice device, ArrayList<ControlDevice> controlDeviceList) {
        // Null or empty input yields null here, whereas needConnect returns an empty list for its
        // null arguments.
        if (CollectionUtil.isEmpty(controlDeviceList)) {
            Logger.debug("sortByPriority with null control device list");
            return null;
        }

        if (device == null) {
            Logger.debug("sortByPriority with null device");
            return null;
        }

        ArrayList<ControlDevice> result = new ArrayList<ControlDevice>(controlDeviceList);
        if (device.getOnlyLocal()) {
            // Only the first entry whose class is exactly CloudControlDevice is removed; a
            // subclass of it would not match and would stay in the list.
            ControlDevice cloudControlDevice = findDeviceOfClass(CloudControlDevice.class, result);
            if (cloudControlDevice != null) {
                result.remove(cloudControlDevice);
                Logger.debug("sortByPriority<%s> only local so remove cloud device", device.getDeviceId());
            }
        }

        // If removing the cloud entry leaves an empty list, this falls to the else branch, sorting
        // does nothing and an empty list is returned.
        if (result.size() == 1) {
            logBestList(device, "sort result", result);
        } else {
            // highest priority first
            Collections.sort(result, new Comparator() {
                @Override
                public int compare(Object o, Object t1) {
                    return compareByPriority((ControlDevice) o, (ControlDevice) t1);
                }

                public int compareByPriority(ControlDevice controlDevice, ControlDevice t1) {
                    // Returning -1 when the first score is larger puts higher scores first;
                    // Collections.sort is stable, so entries with equal scores keep their input
                    // order.
                    return getPriority(device, controlDevice) > getPriority(device, t1) ? -1
                            : (getPriority(device, controlDevice) == getPriority(device, t1) ? 0 : 1);
                }
            });

            logBestList(device, "sort result", result);
        }

        return result;
    }

    @Override
    public ArrayList<ControlDevice> needConnect(uSDKDevice device, ArrayList<ControlDevice> controlDeviceList
            , ControlDevice mainDevice) {

        if (mainDevice == null) {
            Logger.debug("needConnect with null main device");
            return new ArrayList<ControlDevice>();
        }

        if (device == null) {
            Logger.debug("needConnect with null device");
            return new ArrayList<ControlDevice>();
        }

        // Copying first means removeUnconnectableDevices, which mutates the list it is given,
        // never touches the caller's list.
        ArrayList<ControlDevice> result = new ArrayList<>(controlDeviceList);
        result = removeUnconnectableDevices(result);
        // For a local-only device the list is not logged; the early return when a cloud entry was
        // removed gives the same result as the final return.
        if (device.getOnlyLocal()) {
            ControlDevice cloudControlDevice = findDeviceOfClass(CloudControlDevice.class, result);
            if (cloudControlDevice != null) {
                result.remove(cloudControlDevice);
                Logger.debug("needConnect<%s> only local so remove cloud device", device.getDeviceId());
                return result;
            }
        } else {
            logBestList(device, "need connect", result);
        }

        return result;
    }

    private ArrayList<ControlDevice> removeUnconnectableDevices(ArrayList<ControlDevice> controlDeviceList) {
        ArrayList<ControlDevice> removable = new ArrayList<>();
        for (ControlDevice controlDevice : controlDeviceList) {
            // An entry is dropped only if it is available and its status is one of the three
            // listed; entries reporting unavailable are kept whatever their status, as are
            // CONNECTED and READY ones.
            if (controlDevice.isAvailable()
                    && (controlDevice.getStatus() == DeviceStatus.STATUS_UNCONNECT
                    || controlDevice.getStatus() == DeviceStatus.STATUS_CONNECTING
                    || controlDevice.getStatus() == DeviceStatus.STATUS_OFFLINE)) {
                removable.add(controlDevice);
            }
        }
        // Removal is collected first and done afterwards because removing inside the for-each loop
        // would throw ConcurrentModificationException.
        controlDeviceList.removeAll(removable);

        return controlDeviceList;
    }

    private ControlDevice findDeviceOfClass(Class classType, ArrayList<ControlDevice> controlDeviceList) {
        if (classType == null || controlDeviceList == null) {
            Logger.warn("getControlDeviceWithType with classType=" + classType + " controlDeviceList=" + controlDeviceList);
            return null;
        }

        for (ControlDevice controlDevice : controlDeviceList) {
            // Null entries are skipped rather than causing a NullPointerException.
            if (controlDevice != null && controlDevice.getClass().equals(classType)) {
                return controlDevice;
            }
        }

        return null;
    }

    private int getPriority(uSDKDevice device, ControlDevice controlDevice) {
        if (controlDevice == null) {
            return 0;
        }

        int priority = getTypePriority(device, controlDevice);
        // A status missing from the map, including null, gets no entry here, so only the type
        // weight counts.
        Integer statusPriority = statusPriorities.get(controlDevice.getStatus());
        if (statusPriority != null) {
            priority += statusPriority.intValue();
        }

        return priority;
    }

    // local connections rank above cloud ones when the status is equal
    private int getTypePriority(uSDKDevice device, ControlDevice controlDevice) {
        if (device == null || controlDevice == null) {
            return 0;
        }

        // Exact class comparison, so subclasses of either channel type get type weight 0.
        if (controlDevice.getClass().equals(LocalControlDevice.class)) {
            return 2;
        } else if (controlDevice.getClass().equals(CloudControlDevice.class)) {
            return 1;
        } else {
            return 0;
        }
    }

    private void logBestList(uSDKDevice device, String prefix, ArrayList<ControlDevice> deviceList) {
        // The list is built only when Logger.logLevel is 1 or lower, so higher log levels skip the
        // string building.
        if (Logger.logLevel > 1 || device == null) {
            return;
        }

        String deviceId = device.getDeviceId() == null ? "noId" : device.getDeviceId();

        if (CollectionUtil.isEmpty(deviceList)) {
            Logger.debug("logBestList<%s> null", deviceId);
            return;
        }

        StringBuilder logPriorities = new StringBuilder();
        logPriorities.append(String.format("logBestList<%s> " + prefix, deviceId));
        for (ControlDevice controlDevice : deviceList) {
            if (controlDevice instanceof CloudControlDevice) {
                logPriorities.append(" CloudDevice");
            } else if (controlDevice instanceof LocalControlDevice) {
                logPriorities.append(" LocalDevice");
            } else {
                Logger.error("logBestList<%s> a can not understand device type", deviceId);
                // An entry of unknown type stops the loop, and only the entries before it appear
                // in the logged line.
                break;
            }

            // This label uses instanceof while scoring uses exact class, so a subclass of
            // LocalControlDevice prints as LocalDevice but is scored with type weight 0.
            logPriorities.append("—").append(getPriority(device, controlDevice)).append("—")
                    .append(controlDevice.getStatus().getDescription());
        }
        Logger.debug(logPriorities.toString());
    }
}
