/*
 * Carries a single device id string, written only through its setter.
 */
package com.galdarix.uhome.account.model.uwsmodel;

public class DeviceBriefInfo {

    private String deviceId;

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}
