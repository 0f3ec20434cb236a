/*
 * Thread-safe map, shared through one instance, from device id to the last search answer; Search
 * puts an entry on each answer and removes it when the device is dropped.
 */
package com.galdarix.uhome.search.model;

import java.util.concurrent.ConcurrentHashMap;

/** The last search answer of each device on the LAN, by device id. */
public class SearchDeviceCache {

    private static final SearchDeviceCache INSTANCE = new SearchDeviceCache();

    private final ConcurrentHashMap<String, SearchDeviceInfo> infos = new ConcurrentHashMap<String, SearchDeviceInfo>();

    public static SearchDeviceCache getInstance() {
        return INSTANCE;
    }

    public SearchDeviceInfo getDeviceInfo(String deviceId) {
        // A null id returns null here because ConcurrentHashMap rejects null keys.
        return deviceId == null ? null : infos.get(deviceId);
    }

    public void put(String deviceId, SearchDeviceInfo info) {
        infos.put(deviceId, info);
    }

    public void remove(String deviceId) {
        infos.remove(deviceId);
    }

    public void clear() {
        infos.clear();
    }
}
