package com.galdarix.uhome.smart.entity;

import com.galdarix.uhome.smart.entity.listener.SmartDeviceListener;

/** A device this app hosts: its id, cloud token, bind key, name, MAC and the app's side of it. */
public class SmartDevice {

    private final String devId;
    private final String token;
    private final String bindKey;
    private final String name;
    private final String mac;
    private final SmartDeviceListener listener;

    public SmartDevice(String devId, String token, String bindKey, String name, String mac, SmartDeviceListener listener) {
        this.devId = devId;
        this.token = token;
        this.bindKey = bindKey;
        this.name = name;
        this.mac = mac;
        this.listener = listener;
    }

    public String getDevId() { return devId; }
    public String getToken() { return token; }
    public String getBindKey() { return bindKey; }
    public String getName() { return name; }
    public String getMac() { return mac; }
    public SmartDeviceListener getListener() { return listener; }
}
