/*
 * Keeps a concurrent map of devices by id and registers a kernel-package handler in its
 * constructor. Packages whose "to" passes isTargetType are routed by "devId" to a device and
 * applied as a status, attribute or sub-device update. Commands go through the perform methods and
 * disconnectDevice, which reply ERR_USDK_INVALID_PARAM for an id not registered through addDevice
 * and otherwise run the subclass's blocking try*2 step. isAsync chooses whether that work runs on
 * the shared TaskExecutor or on the caller's thread; either way the result goes to the callback.
 */
package com.galdarix.uhome.control.base.service;

import com.galdarix.library.common.log.Logger;
import com.galdarix.library.common.thread.TaskExecutor;
import com.galdarix.uhome.base.api.BindExtraInfo;
import com.galdarix.uhome.base.api.ErrorConst;
import com.galdarix.uhome.base.api.ResultCallback;
import com.galdarix.uhome.base.service.NativeReceiver;
import com.galdarix.uhome.base.service.NativeSender;
import com.galdarix.uhome.control.base.api.BindInfoCallback;
import com.galdarix.uhome.control.base.api.ControlDevice;
import com.galdarix.uhome.control.base.api.DeviceAttribute;
import com.galdarix.uhome.control.base.api.DeviceStatus;
import com.galdarix.uhome.control.base.api.ReadAttributeCallback;
import com.galdarix.uhome.control.base.json.SubDev;
import com.galdarix.uhome.control.base.result.AttributeResult;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One transport's service: the devices it drives by id, and the steps of each command. The
 * blocking try*2 steps run on a worker thread when the service is asynchronous, else on the
 * caller's thread; the result goes to the callback. The kernel's messages addressed to the
 * service (isTargetType) update its devices: "status", "attributes" and "subDevList".
 */
public abstract class BaseControlService {

    /**
     * Concurrent because the package handler and executor tasks read it while callers add and
     * remove devices.
     */
    private final ConcurrentHashMap<String, ControlDevice> devices = new ConcurrentHashMap<String, ControlDevice>();

    public BaseControlService() {
        NativeReceiver.getInstance().addHandler(new NativeReceiver.UserPackageHandler() {
            @Override
            public boolean onUserPackage(JSONObject userPackage) {
                // "to" is checked with has first, so a package without it is never tested as
                // target 0.
                if (!userPackage.has("to") || !isTargetType(userPackage.optInt("to"))) {
                    return false;
                }
                // Returning true claims the package for this service; false leaves it alone.
                onDevicePackage(userPackage);
                return true;
            }
        });
    }

    private void onDevicePackage(JSONObject userPackage) {
        ControlDevice device = getDevice(userPackage.optString("devId"));
        // Packages for a device not yet added are logged and dropped, not kept for later.
        if (device == null) {
            Logger.warn("kernel message for unknown device %s", userPackage);
            return;
        }
        String event = userPackage.optString("event");
        if ("status".equals(event)) {
            try {
                // The "status" field must be a constant name such as "STATUS_READY", not the "0"
                // to "4" codes; any other text throws IllegalArgumentException and the package is
                // logged and dropped. An absent "error" gives 0.
                device.updateStatus(DeviceStatus.valueOf(userPackage.optString("status")), userPackage.optInt("error"));
            } catch (IllegalArgumentException e) {
                Logger.warn("kernel status %s", userPackage);
            }
        } else if ("attributes".equals(event)) {
            HashMap<String, String> values = new HashMap<String, String>();
            JSONArray list = userPackage.optJSONArray("attrs");
            // The loop tolerates an absent "attrs" array, giving an empty map, for which
            // updateAttributes notifies nothing; a repeated name keeps its last value.
            for (int i = 0; list != null && i < list.length(); i++) {
                JSONObject attr = list.optJSONObject(i);
                values.put(attr.optString("name"), attr.optString("value"));
            }
            device.updateAttributes(values);
        } else if ("subDevList".equals(event)) {
            // Each "subDevList" builds fresh devices through createDevice and replaces the whole
            // list, e.g. [{"type":1,"id":2}] yields the one device createDevice(device, 1, 2)
            // returns. Events of any other name are ignored.
            ArrayList<ControlDevice> subDevices = new ArrayList<ControlDevice>();
            JSONArray list = userPackage.optJSONArray("subDevs");
            for (int i = 0; list != null && i < list.length(); i++) {
                JSONObject sub = list.optJSONObject(i);
                subDevices.add(createDevice(device, sub.optInt("type"), sub.optInt("id")));
            }
            device.setSubDevices(subDevices);
        }
    }

    /** Whether a message addressed to "to" is for this service. */
    protected abstract boolean isTargetType(int to);

    /**
     * True hands each command to the TaskExecutor; false runs it on the calling thread, so the
     * callback fires before the perform method returns. It is asked on every command.
     */
    protected abstract boolean isAsync();

    /** Makes the sub-device (type, id) of a device. */
    protected abstract ControlDevice createDevice(ControlDevice device, int type, int id);

    public abstract void readAttribute(String deviceId, String name, ArrayList<SubDev> subDev, int timeout, ReadAttributeCallback listener);

    public abstract void writeAttribute(String deviceId, String name, String value, ArrayList<SubDev> subDev, int timeout, ResultCallback listener);

    public abstract void execOperation(String deviceId, String op, ArrayList<DeviceAttribute> args, ArrayList<SubDev> subDev, int timeout, ResultCallback listener);

    public abstract void getDeviceBindInfo(String pid, String uid, int actionType, String devType, int from, BindExtraInfo ext, boolean needQRCode, BindInfoCallback callback);

    protected abstract ErrorConst tryDisConnectDevice2(String pid);

    /**
     * The parameter named to receives the timeout the perform methods were given.
     */
    protected abstract AttributeResult tryReadDeviceAttribute2(NativeSender sender, String pid, String cmd, ArrayList<SubDev> subDev, int to);

    protected abstract ErrorConst tryWriteDeviceAttribute2(NativeSender sender, String pid, String cmd, String value, ArrayList<SubDev> subDev, int to);

    protected abstract ErrorConst tryExecDeviceOperation2(NativeSender sender, String pid, String cmd, List<DeviceAttribute> args, ArrayList<SubDev> subDev, int to);

    public ControlDevice getDevice(String deviceId) {
        // A null id is answered here, because a ConcurrentHashMap lookup with a null key throws.
        return deviceId == null ? null : devices.get(deviceId);
    }

    public void addDevice(String deviceId, ControlDevice device) {
        // A second device under the same id replaces the first.
        devices.put(deviceId, device);
    }

    public void removeDevice(String deviceId) {
        // Only drops the entry; no disconnect is sent to the device.
        devices.remove(deviceId);
    }

    public void disconnectDevice(final String deviceId, final ResultCallback callback) {
        run(new Runnable() {
            @Override
            public void run() {
                // The registration check runs inside the task, so it sees the map as it is when
                // the task runs, not when it was queued.
                notifyCallback(getDevice(deviceId) == null ? ErrorConst.ERR_USDK_INVALID_PARAM : tryDisConnectDevice2(deviceId), callback);
            }
        });
    }

    protected void performReadAttribute(final NativeSender sender, final String deviceId, final String name, final ArrayList<SubDev> subDev, final int timeout, final ReadAttributeCallback callback) {
        run(new Runnable() {
            @Override
            public void run() {
                AttributeResult result;
                // For an unknown device the result carries ERR_USDK_INVALID_PARAM and a null
                // value, and tryReadDeviceAttribute2 is not called.
                if (getDevice(deviceId) == null) {
                    result = new AttributeResult();
                    result.error = ErrorConst.ERR_USDK_INVALID_PARAM;
                } else {
                    result = tryReadDeviceAttribute2(sender, deviceId, name, subDev, timeout);
                }
                // A null callback drops the result without the log line notifyCallback writes.
                if (callback != null) {
                    callback.onAttributeRead(result.error, result.value);
                }
            }
        });
    }

    protected void performWriteAttribute(final NativeSender sender, final String deviceId, final String name, final String value, final ArrayList<SubDev> subDev, final int timeout, final ResultCallback callback) {
        run(new Runnable() {
            @Override
            public void run() {
                // Same shape as disconnectDevice: the subclass step runs only for a registered id.
                notifyCallback(getDevice(deviceId) == null ? ErrorConst.ERR_USDK_INVALID_PARAM
                        : tryWriteDeviceAttribute2(sender, deviceId, name, value, subDev, timeout), callback);
            }
        });
    }

    protected void performExecOperation(final NativeSender sender, final String deviceId, final String op, final ArrayList<DeviceAttribute> args, final ArrayList<SubDev> subDev, final int timeout, final ResultCallback callback) {
        run(new Runnable() {
            @Override
            public void run() {
                notifyCallback(getDevice(deviceId) == null ? ErrorConst.ERR_USDK_INVALID_PARAM
                        : tryExecDeviceOperation2(sender, deviceId, op, args, subDev, timeout), callback);
            }
        });
    }

    protected void notifyCallback(ErrorConst result, ResultCallback callback) {
        // A null callback is logged at info level and the result is dropped.
        if (callback == null) {
            Logger.info("callback is null,so give up callback %s", result);
        } else {
            callback.onResult(result);
        }
    }

    private void run(Runnable task) {
        if (isAsync()) {
            TaskExecutor.getInstance().execute(task);
        } else {
            task.run();
        }
    }
}
