package com.cysatro.cloudsee.bean;

import java.io.Serializable;

/**
 * A camera bound to the user: its YST number, the device user and password, and the name the
 * user gave it. Field names are the JSON keys of the cloud API.
 */
public class DeviceBean implements Serializable {

    private String deviceId;
    private String deviceAccount;
    private String devicePwd;
    private String deviceAlias;

    public DeviceBean() {
    }

    public DeviceBean(String deviceId, String deviceAccount, String devicePwd, String deviceAlias) {
        this.deviceId = deviceId;
        this.deviceAccount = deviceAccount;
        this.devicePwd = devicePwd;
        this.deviceAlias = deviceAlias;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceAccount() {
        return deviceAccount;
    }

    public void setDeviceAccount(String deviceAccount) {
        this.deviceAccount = deviceAccount;
    }

    public String getDevicePwd() {
        return devicePwd;
    }

    public void setDevicePwd(String devicePwd) {
        this.devicePwd = devicePwd;
    }

    public String getDeviceAlias() {
        return deviceAlias;
    }

    public void setDeviceAlias(String deviceAlias) {
        this.deviceAlias = deviceAlias;
    }
}
