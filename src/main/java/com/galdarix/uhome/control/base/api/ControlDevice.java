/*
 * Holds the state one transport keeps for a device and reports its changes to a single
 * ControlDeviceListener. updateStatus, updateAttributes, setSubDevices and updateAlarms each store
 * the new state and then call the listener, handing it copies or a fresh map rather than the
 * internal collections. Status is guarded by the object's monitor and attributes by the map's own
 * monitor; the other fields are plain. Subclasses supply connect, disconnect, readAttribute,
 * writeAttribute, execOperation and getDeviceBindInfo, and the shorter overloads fill in a timeout
 * of 15 and this device's own sub-device address from getSubDevs.
 */
package com.galdarix.uhome.control.base.api;

import com.galdarix.uhome.base.api.BaseDevice;
import com.galdarix.uhome.base.api.ResultCallback;
import com.galdarix.uhome.control.base.json.SubDev;
import com.galdarix.uhome.control.base.model.Alarm;
import com.galdarix.uhome.control.base.model.Attribute;
import com.galdarix.uhome.control.base.model.ControlDeviceListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One transport to one device (over the LAN, through the cloud, or through the noumenon kernel):
 * its connection state, the attributes and alarms the device reported, its sub-devices, and the
 * commands sent to it. A device made by setParentDevice is a sub-device of its parent.
 */
public abstract class ControlDevice extends BaseDevice {

    /**
     * Protected so subclasses can address requests and log with it; it is the key a service looks
     * the device up by.
     */
    protected String deviceId;

    private String name;

    private String extraInfo;

    private int extraFlag;

    /**
     * Starts equal to name; getMiddleType and getSpecialId parse this field, and setUplusId
     * changes it without touching name.
     */
    private String uplusId;

    private String ip;

    private int port;

    private int securityVersion;

    private boolean readyToBind;

    private boolean busy;

    /**
     * Set by subclasses on their own; isConnectable reads status, not this flag, so the two can
     * differ.
     */
    private boolean connected;

    private boolean sync;

    /**
     * Starts as STATUS_UNCONNECT and is assigned only inside updateStatus, under this object's
     * monitor.
     */
    private DeviceStatus status = DeviceStatus.STATUS_UNCONNECT;

    /**
     * One listener at a time; setListener replaces it, and while it is null changes are stored but
     * nobody is told.
     */
    private ControlDeviceListener listener;

    /**
     * Final because it doubles as the lock for every read and write of the map.
     */
    private final HashMap<String, Attribute> attributes = new HashMap<String, Attribute>();

    /**
     * Alarms and sub-devices are replaced as whole lists and never changed in place, so the copies
     * the getters return stay consistent.
     */
    private ArrayList<Alarm> alarms = new ArrayList<Alarm>();

    private ArrayList<ControlDevice> subDevices = new ArrayList<ControlDevice>();

    /**
     * @param name the device's type identifier (uplusId)
     */
    public ControlDevice(String id, String name, String extraInfo, int extraFlag) {
        this.deviceId = id;
        this.name = name;
        // The constructor's name argument also seeds uplusId, so both start as the same string.
        this.uplusId = name;
        this.extraInfo = extraInfo;
        this.extraFlag = extraFlag;
    }

    /** Sub-device address: its type and id under the main device. */
    public static class SubInfo {
        private final int type;
        private final int id;

        SubInfo(int type, int id) {
            this.type = type;
            this.id = id;
        }

        /**
         * getSubType and getType return the same field, as do getSubId and getId.
         */
        public int getSubType() {
            return type;
        }

        public int getSubId() {
            return id;
        }

        public int getType() {
            return type;
        }

        public int getId() {
            return id;
        }
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getName() {
        return name;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public int getExtraFlag() {
        return extraFlag;
    }

    public String getUplusId() {
        return uplusId;
    }

    public void setUplusId(String uplusId) {
        this.uplusId = uplusId;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public int getSecurityVersion() {
        return securityVersion;
    }

    public void setSecurityVersion(int securityVersion) {
        this.securityVersion = securityVersion;
    }

    public boolean isReadyToBind() {
        return readyToBind;
    }

    public void setReadyToBind(boolean readyToBind) {
        this.readyToBind = readyToBind;
    }

    public boolean isBusy() {
        return busy;
    }

    public void setBusy(boolean busy) {
        this.busy = busy;
    }

    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    /** Whether the connection should also read the attributes (status READY). */
    public void setSync(boolean sync) {
        this.sync = sync;
    }

    public boolean isSubDevice() {
        // Whether a device is a sub-device depends only on it having a parent device.
        return getParentDevice() != null;
    }

    public boolean isMainDevice() {
        // A device with no parent and an empty sub-device list counts as neither a main device nor
        // a sub-device.
        return !isSubDevice() && !subDevices.isEmpty();
    }

    /** "type-id" of a sub-device; "" for a device that is none. */
    public String getSubDeviceKey() {
        // For a sub-device of type 2 with id 5 this gives "2-5".
        return isSubDevice() ? getParentSubType() + "-" + getParentSubId() : "";
    }

    public SubInfo getSubInfo() {
        // Built from the parent fields without checking isSubDevice, unlike getSubDeviceKey and
        // getSubDevs.
        return new SubInfo(getParentSubType(), getParentSubId());
    }

    public SubInfo getSubDeviceInfo() {
        return getSubInfo();
    }

    /** The address that requests for this device carry: empty for a device that is no sub-device. */
    public ArrayList<SubDev> getSubDevs() {
        // For a sub-device of type 3 and id 7 the list holds one SubDev {type=3, ids=[7]}; for any
        // other device it is empty, which the write and exec overloads pass on as the address.
        ArrayList<SubDev> list = new ArrayList<SubDev>();
        if (isSubDevice()) {
            SubDev subDev = new SubDev();
            subDev.setType(getParentSubType());
            ArrayList<Integer> ids = new ArrayList<Integer>();
            ids.add(getParentSubId());
            subDev.setIds(ids);
            list.add(subDev);
        }
        return list;
    }

    public ArrayList<ControlDevice> getSubDevices() {
        // A copy, so callers cannot add to or remove from the internal list.
        return new ArrayList<ControlDevice>(subDevices);
    }

    public void setSubDevices(List<ControlDevice> list) {
        // Copies the argument so later changes to the caller's list do not reach this device; the
        // listener then gets a second copy.
        subDevices = new ArrayList<ControlDevice>(list);
        if (listener != null) {
            listener.onSubDeviceListChange(getSubDevices());
        }
    }

    public void setListener(ControlDeviceListener listener) {
        this.listener = listener;
    }

    public DeviceStatus getStatus() {
        return status;
    }

    /** The connection is up (a connection still on its way is left alone). */
    public boolean isConnectable() {
        // CONNECTING, OFFLINE and UNCONNECT all give false.
        return status == DeviceStatus.STATUS_CONNECTED || status == DeviceStatus.STATUS_READY;
    }

    /** The device can be reached over this transport at all. */
    public boolean isAvailable() {
        // The base class always answers true; subclasses can override it.
        return true;
    }

    /** Sets the status and tells the listener when it changed. */
    public void updateStatus(DeviceStatus newStatus, int errorId) {
        ControlDeviceListener l;
        // The check and the assignment happen under the lock so two threads reporting the same
        // status yield one event; the listener is captured inside but called outside, so its code
        // runs without this monitor held.
        synchronized (this) {
            // A null status or the current status is ignored, so listeners never hear of a change
            // that did not happen.
            if (newStatus == null || newStatus == status) {
                return;
            }
            status = newStatus;
            l = listener;
        }
        if (l != null) {
            l.onStatusChange(newStatus, errorId);
        }
    }

    public HashMap<String, Attribute> getAttributes() {
        // Copied under the map's lock so callers get a snapshot that concurrent updates cannot
        // alter.
        synchronized (attributes) {
            return new HashMap<String, Attribute>(attributes);
        }
    }

    /** Takes reported attribute values and tells the listener the ones that changed. */
    public void updateAttributes(Map<String, String> values) {
        // Collects only the entries that differ, so the listener hears of changed attributes and
        // not of every reported one.
        HashMap<String, Attribute> changed = new HashMap<String, Attribute>();
        synchronized (attributes) {
            for (Map.Entry<String, String> entry : values.entrySet()) {
                Attribute old = attributes.get(entry.getKey());
                // A new key always counts as changed; an existing one only when its text differs,
                // e.g. stored "on" and reported "on" is skipped, reported "off" replaces it. A
                // stored null reads as "null" here.
                if (old == null || !String.valueOf(old.getValue()).equals(entry.getValue())) {
                    Attribute attribute = new Attribute(entry.getKey(), entry.getValue());
                    attributes.put(entry.getKey(), attribute);
                    changed.put(entry.getKey(), attribute);
                }
            }
        }
        // The listener is called after the lock is released and not at all when nothing changed.
        if (!changed.isEmpty() && listener != null) {
            listener.onAttributesChange(changed);
        }
    }

    public ArrayList<Alarm> getAlarms() {
        return new ArrayList<Alarm>(alarms);
    }

    protected void updateAlarms(List<Alarm> list) {
        // Every call notifies the listener, even when the new list equals the old one.
        alarms = new ArrayList<Alarm>(list);
        if (listener != null) {
            listener.onAlarmsChange(getAlarms());
        }
    }

    public DeviceType getDeviceType() {
        return DeviceType.UNKNOWN;
    }

    /** The middle type: digits 2 and 3 of the type identifier in hex, -1 when it has none. */
    public int getMiddleType() {
        try {
            // For a uplusId whose second and third characters are "1A" this returns 26; a null or
            // short uplusId and non-hex characters all throw a RuntimeException, which becomes -1.
            return Integer.parseInt(uplusId.substring(1, 3), 16);
        } catch (RuntimeException e) {
            return -1;
        }
    }

    /** The part of the type identifier after its type digits. */
    public String getSpecialId() {
        // For "ABCDEF" this gives "DEF"; null or three characters or fewer give "".
        return uplusId == null || uplusId.length() <= 3 ? "" : uplusId.substring(3);
    }

    public void destroy() {
        // Disconnects with a callback that ignores the result.
        disconnect(new ResultCallback() {
            @Override
            public void onResult(com.galdarix.uhome.base.api.ErrorConst result) {
            }
        });
    }

    public abstract void connect(boolean needProperty, ResultCallback callback);

    public abstract void disconnect(ResultCallback callback);

    public void disconnect(String queryDevCmd, int timeout, ResultCallback callback) {
        // The base version drops queryDevCmd and timeout and uses the plain disconnect.
        disconnect(callback);
    }

    public abstract void readAttribute(String name, int timeout, ReadAttributeCallback callback);

    public void readAttribute(String name, ReadAttributeCallback callback) {
        // 15 is the default timeout, in whatever unit the subclass reads it.
        readAttribute(name, 15, callback);
    }

    public abstract void writeAttribute(String name, String value, ArrayList<SubDev> subDevs, int timeout, ResultCallback callback);

    public void writeAttribute(String name, String value, int timeout, ResultCallback callback) {
        // Fills in this device's own address from getSubDevs.
        writeAttribute(name, value, getSubDevs(), timeout, callback);
    }

    public void writeAttribute(String name, String value, ResultCallback callback) {
        writeAttribute(name, value, 15, callback);
    }

    public abstract void execOperation(String op, ArrayList<DeviceAttribute> args, ArrayList<SubDev> subDevs, int timeout, ResultCallback callback);

    public void execOperation(String op, ArrayList<DeviceAttribute> args, int timeout, ResultCallback callback) {
        execOperation(op, args, getSubDevs(), timeout, callback);
    }

    public void execOperation(String op, ArrayList<DeviceAttribute> args, ResultCallback callback) {
        execOperation(op, args, 15, callback);
    }

    public abstract void getDeviceBindInfo(String token, BindInfoCallback callback);

    @Override
    public String toString() {
        return "deviceId=" + deviceId + ", uplusId=" + uplusId + ", ip=" + ip + ", port=" + port + ", status=" + status + ", ";
    }
}
