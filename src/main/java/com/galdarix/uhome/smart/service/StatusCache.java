/*
 * Stores the latest value per device and kind in one concurrent map. Each key joins the device id
 * and a kind tag with "|"; each cache method only chooses the tag and the value, and a newer value
 * under the same tag replaces the older one. Lists are copied into new ArrayLists, so later
 * changes to the caller's list do not reach the cache.
 */
package com.galdarix.uhome.smart.service;

import com.galdarix.uhome.smart.entity.DeviceStatusEntry;
import com.galdarix.uhome.smart.entity.OpResponse;
import com.galdarix.uhome.smart.entity.ReadResponse;
import com.galdarix.uhome.smart.entity.WriteResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The last status, alarms, messages and answers each hosted device reported, kept so they can be
 * sent again when the server restarts.
 */
public class StatusCache {

    private static final StatusCache INSTANCE = new StatusCache();

    /**
     * Holds lists of DeviceStatusEntry, Strings, response objects or boxed ints, depending on the
     * tag.
     */
    private final ConcurrentHashMap<String, Object> entries = new ConcurrentHashMap<String, Object>();

    public static StatusCache getInstance() {
        return INSTANCE;
    }

    public void cacheStatus(String devId, List<DeviceStatusEntry> status) {
        put(devId, "status", new ArrayList<DeviceStatusEntry>(status));
    }

    public void cacheAlarm(String devId, List<DeviceStatusEntry> alarms) {
        put(devId, "alarm", new ArrayList<DeviceStatusEntry>(alarms));
    }

    public void cachePushMessage(String devId, List<DeviceStatusEntry> message) {
        put(devId, "push", new ArrayList<DeviceStatusEntry>(message));
    }

    public void cacheBigData(String devId, String type, String data) {
        put(devId, "bigData/" + type, data);
    }

    public void cacheReadResponse(String devId, String attrName, ReadResponse response) {
        // Keeps one entry per attribute: a read of temp on device d1 is stored under d1|read/temp.
        put(devId, "read/" + attrName, response);
    }

    public void cacheWriteResponse(String devId, WriteResponse response) {
        // Write responses have no attribute in the key, so each device keeps only its latest one.
        put(devId, "write", response);
    }

    public void cacheOpResponse(String devId, String attrName, OpResponse response) {
        put(devId, "op/" + attrName, response);
    }

    public void cacheCloudMessage(String devId, int type, int ret) {
        put(devId, "cloudMessage/" + type, ret);
    }

    private void put(String devId, String key, Object value) {
        // ConcurrentHashMap rejects null values, and a null id would turn into the text null in
        // the key, so both are dropped silently.
        if (devId != null && value != null) {
            entries.put(devId + "|" + key, value);
        }
    }
}
