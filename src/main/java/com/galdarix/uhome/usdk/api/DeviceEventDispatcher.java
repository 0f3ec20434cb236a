/*
 * Process-wide fan-out point for SDK events: it keeps an ordered list of DeviceEventListener
 * objects added through addListener and forwards each notify call to every one of them in
 * registration order. Every method is synchronized on the singleton, so adding, dispatching and
 * releasing never interleave, and a slow listener holds up all other dispatches. Device add and
 * remove lists are first filtered to the device manager's interested types. Empty add, remove,
 * sub-device and base-info lists are dropped without reaching listeners. release tells each
 * listener to release and then empties the list.
 */
package com.galdarix.uhome.usdk.api;

import com.galdarix.library.common.log.Logger;
import com.galdarix.uhome.usdk.api.interfaces.DeviceEventListener;

import java.util.ArrayList;
import java.util.List;

public class DeviceEventDispatcher {

    /**
     * INSTANCE is created when this holder class is first initialized, which happens on the first
     * getInstance call.
     */
    public static class SingletonHolder {
        public static DeviceEventDispatcher INSTANCE = new DeviceEventDispatcher();
    }

    private ArrayList<DeviceEventListener> listeners = new ArrayList<>();

    private DeviceEventDispatcher() {}

    public static DeviceEventDispatcher getInstance() {
        return SingletonHolder.INSTANCE;
    }

    protected synchronized void addListener(DeviceEventListener listener) {
        // Null is ignored, but duplicates are not checked, so a listener added twice receives
        // every event twice.
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public synchronized void notifyDeviceAlarm(uSDKDevice device, List<uSDKDeviceAlarm> alarmList) {
        for (DeviceEventListener listener : listeners) {
            listener.notifyDeviceAlarm(device, alarmList);
        }
    }

    public synchronized void notifyDeviceAttributeChange(uSDKDevice device
        , List<uSDKDeviceAttribute> info) {

        for (DeviceEventListener listener : listeners) {
            listener.notifyDeviceAttributeChange(device, info);
        }
    }

    public synchronized void notifyDeviceOnlineStatusChange(uSDKDevice deviceInfo
        , uSDKDeviceStatusConst status, int errorCode) {

        for (DeviceEventListener listener : listeners) {
            listener.notifyDeviceOnlineStatusChange(deviceInfo, status, errorCode);
        }
    }

    protected synchronized void notifySubDevListChange(uSDKDevice dev, ArrayList<uSDKDevice> subList) {
        // A null or empty sub-device list is dropped silently, without the error log the other
        // list events write.
        if (subList == null || subList.size() == 0) {
            return;
        }

        Logger.info("notifySubDevListChange---" + subList.size());
        for (DeviceEventListener listener : listeners) {
            listener.notifySubDevListChange(dev, subList);
        }
    }

    public synchronized void notifyDevicesAdd(ArrayList<uSDKDevice> device
        , uSDKDeviceTypeConst... types) {

        ArrayList<uSDKDeviceTypeConst> interestedDeviceTypes = uSDKDeviceManager.getSingleInstance()
                .getInterestedDeviceTypes();
        // Filtering uses the types registered with the device manager; a null or empty result
        // means nothing is forwarded.
        ArrayList<uSDKDevice> filteredDevices = SmartListUtils.filterByType(device, interestedDeviceTypes);

        if (filteredDevices==null||filteredDevices.isEmpty()) {
            Logger.error("try to notify device add,but no suitable devices for %s", interestedDeviceTypes);
            return;
        }

        for (DeviceEventListener listener : listeners) {
            listener.notifyDevicesAdd(filteredDevices);
        }
    }

    public synchronized void notifyDevicesRemove(ArrayList<uSDKDevice> devicesRemove
            , uSDKDeviceTypeConst... types) {

        ArrayList<uSDKDeviceTypeConst> interestedDeviceTypes = uSDKDeviceManager.getSingleInstance()
                .getInterestedDeviceTypes();
        ArrayList<uSDKDevice> filteredDevices
                = SmartListUtils.filterByType(devicesRemove, interestedDeviceTypes);

        if (filteredDevices==null||filteredDevices.isEmpty()) {
            Logger.error("try to notify device remove,but no suitable devices for %s", interestedDeviceTypes);
            return;
        }

        for (DeviceEventListener listener : listeners) {
            listener.notifyDevicesRemove(filteredDevices);
        }
    }

    public synchronized void notifyDeviceBaseInfoChange(List<uSDKDevice> devicesBaseChange) {
        // A null or empty list is logged at error level and not forwarded.
        if(devicesBaseChange == null || devicesBaseChange.isEmpty()){
            Logger.error("try to notify device base info change,but device list is:%s ",devicesBaseChange);
            return;
        }

        for(DeviceEventListener listener : listeners){
            listener.notifyDeviceBaseInfoChange(devicesBaseChange);
        }
    }

    public synchronized void notifyDeviceBind(String info, String devId) {
        for (DeviceEventListener listener : listeners) {
            listener.notifyDeviceBind(info, devId);
        }
    }

    public synchronized void notifyDeviceUnBind(String info, String devId) {
        for (DeviceEventListener listener : listeners) {
            listener.notifyDeviceUnBind(info, devId);
        }
    }

    public synchronized void notifySessionException(String token) {
        for (DeviceEventListener listener : listeners) {
            listener.notifySessionException(token);
        }
    }

    public synchronized void notifyBusinessMessage(String message) {
        for (DeviceEventListener listener : listeners) {
            listener.notifyBusinessMessage(message);
        }
    }


    public synchronized void notifyCloudConnectionStateChange(uSDKCloudConnectionState state) {
        for (DeviceEventListener listener : listeners) {
            listener.notifyCloudConnectionStateChange(state);
        }
    }

    public synchronized void release() {
        for (DeviceEventListener listener : listeners) {
            // Listeners are released first and the list is cleared afterwards, so later notify
            // calls reach no one until addListener is called again.
            listener.release();
        }
        listeners.clear();
    }
}
