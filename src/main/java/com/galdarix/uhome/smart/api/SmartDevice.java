package com.galdarix.uhome.smart.api;

/** A device the smart SDK found: its id and type identifier. */
public class SmartDevice {

    private final String deviceId;

    private final String uplusId;

    public SmartDevice(String deviceId, String uplusId) {
        this.deviceId = deviceId;
        this.uplusId = uplusId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getUplusId() {
        return uplusId;
    }
}
