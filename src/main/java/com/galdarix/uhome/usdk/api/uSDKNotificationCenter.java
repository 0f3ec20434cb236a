/*
 * Holds a single shared center, reached through defaultCenter, whose business notifier implements
 * DeviceEventListener by writing each event to LogUtil and doing nothing more. Events come in
 * through getBusinessNotifier; nothing is stored, forwarded or counted, so the notifier keeps no
 * state between calls. Most events are logged at info level, session exceptions at warn and
 * base-info changes at debug.
 */
package com.galdarix.uhome.usdk.api;

import com.galdarix.library.common.log.LogUtil;
import com.galdarix.uhome.usdk.api.interfaces.DeviceEventListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's record of device events: its business notifier writes each event to the uSDK log.
 */
public class uSDKNotificationCenter {

    /**
     * Created eagerly when the class loads, so defaultCenter needs no locking and returns this one
     * instance on every call.
     */
    private static final uSDKNotificationCenter INSTANCE = new uSDKNotificationCenter();

    /**
     * An instance field of the single center, so every caller shares this one notifier.
     */
    private final DeviceEventListener businessNotifier = new DeviceEventListener() {
        @Override
        public void notifyDeviceAlarm(uSDKDevice device, List<uSDKDeviceAlarm> alarms) {
            // A null device throws NullPointerException here, because getDeviceId is called on it
            // before logging.
            LogUtil.info("device %s alarms %s", device.getDeviceId(), alarms);
        }

        @Override
        public void notifyDeviceAttributeChange(uSDKDevice device, List<uSDKDeviceAttribute> attributes) {
            LogUtil.info("device %s attributes %s", device.getDeviceId(), attributes);
        }

        @Override
        public void notifyDeviceOnlineStatusChange(uSDKDevice device, uSDKDeviceStatusConst status, int errorId) {
            LogUtil.info("device %s status %s (%d)", device.getDeviceId(), status, errorId);
        }

        @Override
        public void notifyDevicesAdd(List<uSDKDevice> devices) {
            // Only the count is logged; a null list would throw NullPointerException at size().
            LogUtil.info("devices added %d", devices.size());
        }

        @Override
        public void notifyDevicesRemove(List<uSDKDevice> devices) {
            LogUtil.info("devices removed %d", devices.size());
        }

        @Override
        public void notifyDeviceBind(String extra, String deviceId) {
            // The extra argument is ignored; only the device id reaches the log.
            LogUtil.info("device %s bound", deviceId);
        }

        @Override
        public void notifyDeviceUnBind(String extra, String deviceId) {
            LogUtil.info("device %s unbound", deviceId);
        }

        @Override
        public void notifySessionException(String token) {
            // The token is left out of the log line, and only the fact of the exception is
            // recorded.
            LogUtil.warn("session exception");
        }

        @Override
        public void notifyBusinessMessage(String message) {
            LogUtil.info("business message %s", message);
        }

        @Override
        public void notifyCloudConnectionStateChange(uSDKCloudConnectionState state) {
            LogUtil.info("cloud state %s", state);
        }

        @Override
        public void notifyDeviceBaseInfoChange(List<uSDKDevice> devices) {
            LogUtil.debug("base info changed of %d devices", devices.size());
        }

        // Nothing to free, since the notifier holds no resources.
        @Override
        public void release() {
        }

        @Override
        public void notifySubDevListChange(uSDKDevice device, ArrayList<uSDKDevice> subDevices) {
            LogUtil.info("device %s sub-devices %d", device.getDeviceId(), subDevices.size());
        }
    };

    public static uSDKNotificationCenter defaultCenter() {
        return INSTANCE;
    }

    /**
     * Returns the same notifier on every call, because it is a field of the singleton.
     */
    public DeviceEventListener getBusinessNotifier() {
        return businessNotifier;
    }
}
