/*
 * Orders and filters the control paths (cloud, local and noumenon) that can reach one uSDKDevice.
 * sortByPriority copies the list, drops the cloud path for local-only devices and sorts by
 * scoreDevice, which adds a status score from statusPriorities to a small type score from
 * typeScore. needConnect copies the list and keeps the paths worth holding open: filterConnectable
 * drops connectable paths that are not yet or no longer connected, and local-only devices again
 * lose the cloud path. applyLoadReduction keeps per-device flags in loadReductionFlags across
 * calls to decide whether the local path may be dropped.
 */
package com.galdarix.uhome.usdk.api;

import com.galdarix.library.common.log.Logger;
import com.galdarix.library.common.util.CollectionUtils;
import com.galdarix.uhome.base.model.ProtocolType;
import com.galdarix.uhome.control.base.api.ControlDevice;
import com.galdarix.uhome.control.base.api.DeviceStatus;
import com.galdarix.uhome.control.cloud.api.CloudControlUser;
import com.galdarix.uhome.control.cloud.api.CloudState;
import com.galdarix.uhome.control.cloud.api.CloudControlDevice;
import com.galdarix.uhome.control.local.api.LocalControlDevice;
import com.galdarix.uhome.control.noumenon.device.NoumenonDevice;
import com.galdarix.uhome.usdk.api.interfaces.ControlDeviceSorter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

public class ControlDeviceSorter2 implements ControlDeviceSorter {
    public static final boolean DEBUG = false;

    /**
     * Holds the ids of devices whose cloud path went offline and has not yet returned to the
     * device's highest status. While an id is present, applyLoadReduction keeps the local path.
     * Only applyLoadReduction reads or writes this map.
     */
    private ConcurrentHashMap<String, Boolean> loadReductionFlags = new ConcurrentHashMap<String, Boolean>();

    // Base score per connection status; a higher total score sorts first.
    private HashMap<DeviceStatus, Integer> statusPriorities = null;

    /**
     * Status scores step by 10 while type scores stay at 5 or less, so status always decides the
     * order and type only breaks ties. A READY cloud path scores 50+1=51 and beats a CONNECTED
     * local path at 40+2=42. At equal READY status, local (52) sorts before cloud (51).
     */
    public ControlDeviceSorter2() {
        statusPriorities = new HashMap<DeviceStatus, Integer>();
        statusPriorities.put(DeviceStatus.STATUS_UNCONNECT, 10);
        statusPriorities.put(DeviceStatus.STATUS_OFFLINE, 20);
        statusPriorities.put(DeviceStatus.STATUS_CONNECTING, 30);
        statusPriorities.put(DeviceStatus.STATUS_CONNECTED, 40);
        statusPriorities.put(DeviceStatus.STATUS_READY, 50);
    }

    /**
     * Returns null, not an empty list, when the list is empty or the device is null. Otherwise it
     * returns a new list, so the caller's list is never reordered or shortened.
     */
    @Override
    public ArrayList<ControlDevice> sortByPriority(uSDKDevice device,
                                                   ArrayList<ControlDevice> controlDeviceList) {

        if (CollectionUtils.isEmpty(controlDeviceList)) {
            Logger.debug("sortByPriority" + " with null control device list");
            return null;
        }
        if (device == null) {
            Logger.debug("sortByPriority" + " with null device");
            return null;
        }
        ArrayList<ControlDevice> resultList = new ArrayList<ControlDevice>(controlDeviceList);

        // For a local-only device, only the first entry whose class is exactly CloudControlDevice
        // is removed.
        if (device.getOnlyLocal()) {
            ControlDevice cloudControlDevice = findControlDeviceByType(CloudControlDevice.class,
                    resultList);
            if (cloudControlDevice != null) {
                resultList.remove(cloudControlDevice);
                Logger.debug("sortByPriority<%s> only local so remove cloud device", device.getDeviceId());
            }
        }

        // A single entry needs no sort. If removing the cloud path left the list empty, the code
        // falls through, sorts nothing and logs the list as null.
        if (resultList.size() == 1) {
            logBestList(device, "sort result", resultList);
            return resultList;
        }

        Collections.sort(resultList, new Comparator<Object>() {
            @Override
            public int compare(Object o1, Object o2) {
                ControlDevice controlDevice1 = (ControlDevice) o1;
                ControlDevice controlDevice2 = (ControlDevice) o2;
                return compareDevices(controlDevice1, controlDevice2);
            }

            public int compareDevices(ControlDevice device1, ControlDevice device2) {

                // Higher score sorts first. Equal scores return 0, and Collections.sort is stable,
                // so tied entries keep their input order.
                return scoreDevice(device, device1) > scoreDevice(
                        device, device2) ? -1 : scoreDevice(device,
                        device1) == scoreDevice(device, device2) ? 0 : 1;

            }
        });

        logBestList(device, "sort result", resultList);
        return resultList;
    }

    /**
     * Returns an empty list when the device or the main device is null; the main device is not
     * used otherwise. controlDeviceList must not be null, because the ArrayList copy constructor
     * throws on null.
     */
    @Override
    public ArrayList<ControlDevice> needConnect(uSDKDevice device,
                                                ArrayList<ControlDevice> controlDeviceList, ControlDevice mainControlDevice) {

        if (mainControlDevice == null) {
            Logger.debug("needConnect" + " with null main device");
            return new ArrayList<ControlDevice>();
        }

        if (device == null) {
            Logger.debug("needConnect" + " with null device");
            return new ArrayList<ControlDevice>();
        }

        ArrayList<ControlDevice> needConnectLists = new ArrayList<ControlDevice>(controlDeviceList);

        // filterConnectable edits this copy in place and returns it.
        needConnectLists = filterConnectable(needConnectLists);


        if (device.getOnlyLocal()) {
            ControlDevice cloudControlDevice = findControlDeviceByType(CloudControlDevice.class,
                    needConnectLists);
            if (cloudControlDevice != null) {
                needConnectLists.remove(cloudControlDevice);
                Logger.debug("needConnect<%s> only local so remove cloud device", device.getDeviceId());
            }
            // Local-only devices return here without calling logBestList.
            return needConnectLists;
        }

        logBestList(device, "need connect", needConnectLists);
        return needConnectLists;
    }

    // Drops the local control device while the cloud path is usable, unless the cloud
    // device went offline and has not yet returned to the device's highest status.
    private ArrayList<ControlDevice> applyLoadReduction(uSDKDevice device,
                                                        ArrayList<ControlDevice> controlDevices) {

        // Edits and returns the list passed in. Example: the cloud path goes OFFLINE, so the id is
        // flagged and the local path stays. The cloud path then reports CONNECTED while the
        // device's highest status is READY, so the flag stays and local is still kept. Once the
        // cloud path reports READY, the flag is cleared before the reachability check, so that
        // same call already drops the local path.
        ControlDevice cloudControlDevice = findControlDeviceByType(CloudControlDevice.class,
                controlDevices);
        if (cloudControlDevice != null) {

            if (cloudControlDevice.getStatus() == DeviceStatus.STATUS_OFFLINE) {
                loadReductionFlags.put(device.getDeviceId(), true);
            } else {

                if (cloudControlDevice.getStatus() == device.getHighestStatus()) {
                    loadReductionFlags.remove(device.getDeviceId());
                }

                if (isCloudReachable(device)) {
                    ControlDevice localControlDevice = findControlDeviceByType(
                            LocalControlDevice.class, controlDevices);
                    if (localControlDevice != null) {

                        // The debug line below is logged even when the flag kept the local path.
                        if (!loadReductionFlags.containsKey(device.getDeviceId())) {
                            controlDevices.remove(localControlDevice);
                        }

                        Logger.debug("loadReduction to the local control dev status="
                                + localControlDevice.getStatus());
                    }
                }

            }
        }

        return controlDevices;
    }

    /**
     * Only connectable paths in UNCONNECT, CONNECTING or OFFLINE are removed; paths that are not
     * connectable stay whatever their status. Removal happens after the loop, because removing
     * inside a for-each loop would throw ConcurrentModificationException.
     */
    private ArrayList<ControlDevice> filterConnectable(ArrayList<ControlDevice> controlDevices) {
        ArrayList<ControlDevice> toRemovedControlDevice = new ArrayList<ControlDevice>();
        for (ControlDevice controlDevice : controlDevices) {
            if (controlDevice.isConnectable()) {
                if (controlDevice.getStatus() == DeviceStatus.STATUS_UNCONNECT
                        || controlDevice.getStatus() == DeviceStatus.STATUS_CONNECTING
                        || controlDevice.getStatus() == DeviceStatus.STATUS_OFFLINE) {
                    toRemovedControlDevice.add(controlDevice);
                }
            }
        }
        // removeAll drops every entry equal to a collected one, duplicates included.
        controlDevices.removeAll(toRemovedControlDevice);
        return controlDevices;
    }

    /**
     * Matches on the exact runtime class, so a subclass of classType does not match. Returns the
     * first match and skips null entries. If either argument is null, it logs a warning and
     * returns null.
     */
    private ControlDevice findControlDeviceByType(Class classType,
                                                  ArrayList<ControlDevice> controlDeviceList) {
        if (classType == null || controlDeviceList == null) {
            Logger.warn("getControlDeviceWithType" + " with classType=" + classType
                    + " controlDeviceList=" + controlDeviceList);
            return null;
        }
        for (ControlDevice controlDevice : controlDeviceList) {
            if (controlDevice == null) {
                continue;
            }
            if (controlDevice.getClass().equals(classType)) {
                return controlDevice;
            }
        }
        return null;
    }

    /**
     * A null path scores 0. A status missing from statusPriorities adds nothing, leaving only the
     * type score.
     */
    private int scoreDevice(uSDKDevice device, ControlDevice controlDevice) {
        if (controlDevice == null) {
            return 0;
        }

        int typeScore = typeScore(device, controlDevice);

        Integer score = statusPriorities.get(controlDevice.getStatus());
        if (score != null) {
            return score.intValue() + typeScore;
        } else {
            return typeScore;
        }
    }

    /**
     * Compares exact classes, as in findControlDeviceByType, so any other class, subclasses
     * included, scores 0.
     */
    private int typeScore(uSDKDevice device, ControlDevice controlDevice) {
        if (device == null || controlDevice == null) {
            return 0;
        }

        if (controlDevice.getClass().equals(NoumenonDevice.class)) {
            return 5;
        } else if (controlDevice.getClass().equals(LocalControlDevice.class)) {
            return 2;
        } else if (controlDevice.getClass().equals(CloudControlDevice.class)) {
            return 1;
        } else {
            return 0;
        }
    }


    /**
     * True only when the device uses the EPP protocol, the shared cloud user from
     * uSDKDeviceManager exists and is connected, and the device is not local-only.
     */
    private boolean isCloudReachable(uSDKDevice device) {
        if (device.getProtocolType() != ProtocolType.DEV_PROT_EPP) {
            return false;
        }

        CloudControlUser cloudConnection = uSDKDeviceManager.getSingleInstance()
                .getCloudUser();
        if (cloudConnection != null) {
            if (cloudConnection.getState() == CloudState.CLOUD_CONNECTION_STATE_CONNECTED) {
                if (!device.getOnlyLocal()) {
                    return true;
                }
            }
        }
        return false;
    }

    private void logBestList(uSDKDevice device, String from,
                             ArrayList<ControlDevice> controlDeviceList) {
        // Skips all work, including the scoring, unless the log level is 1 or lower.
        if (Logger.logLevel > 1) {
            return;
        }
        if (device == null) {
            return;
        }
        String deviceId = device.getDeviceId();
        if (deviceId == null) {
            deviceId = "noId";
        }

        if (CollectionUtils.isEmpty(controlDeviceList)) {
            Logger.debug("logBestList<%s> null", deviceId);
            return;
        }

        StringBuilder builder = new StringBuilder();
        builder.append(String.format("logBestList<%s> " + from, deviceId));
        // Uses instanceof, unlike the scoring, so subclasses are named here. The first entry of
        // any other type logs an error and ends the loop, leaving the rest of the list out of the
        // message.
        for (ControlDevice controlDevice : controlDeviceList) {
            if (controlDevice instanceof CloudControlDevice) {
                builder.append(" CloudDevice");
            } else if (controlDevice instanceof LocalControlDevice) {
                builder.append(" LocalDevice");
            } else if (controlDevice instanceof NoumenonDevice) {
                builder.append(" NoumenonDevice");
            } else {
                Logger.error("logBestList<%s> a can not understand device type", deviceId);
                break;
            }
            // Each entry appears as its type, score and status description, joined by dashes.
            builder.append("—").append(scoreDevice(device, controlDevice))
                    .append("—").append(controlDevice.getStatus().getDescription());
        }
        Logger.debug(builder.toString());
    }
}
