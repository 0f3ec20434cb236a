/*
 * Describes one appliance: its serial number, ID, nickname, SSID, type, subtype and protocol
 * version, plus two booleans for whether it is reachable on the local network and over the
 * internet. The fields are plain and unchecked except the appliance type, which setDeviceType and
 * getDeviceType0x turn into a hex-style form by putting "0x" in front of any two-character value.
 * The string constants give the text codes for activation and online status, which are kept apart
 * from the boolean fields held here.
 */
package com.branoro.msmartsdk.access.entity;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * 设备信息
 */
public class Device implements Serializable {

    /**
     * ACTIVATED and ONLINE share the value "1", and NOT_ACTIVATED and OFFLINE share "0", so a raw
     * string on its own cannot tell which of the two flags it came from.
     */
    public static final String ACTIVATED = "1";                         //设备已激活

    public static final String NOT_ACTIVATED = "0";                     //设备未激活

    public static final String ONLINE = "1";                            //设备在线

    public static final String OFFLINE = "0";                           //设备离线

    private String deviceDescription;                   //设备描述

    private String deviceSN;                            //设备SN号

    private String deviceID;                            //设备ID

    private String deviceName;                          //设备昵称

    private String deviceSSID;                          //设备SSID

    private String deviceType;                          //设备类型

    private String deviceSubtype;                       //设备子类型

    private String deviceProtocolVersion;                    //设备协议版本号

    /**
     * lanOnline and wanOnline are independent of each other, and both start false until their
     * setters run.
     */
    private boolean lanOnline;                             //设备局域网在线状态

    private boolean wanOnline;                             //设备外网在线状态

    public Device() {
    }

    /**
     * Stores deviceType exactly as given, without the "0x" prefix that setDeviceType adds, so a
     * two-character type such as "AC" stays "AC" here.
     */
    public Device(String deviceSN, String deviceID, String deviceName, String deviceSSID, String deviceType, String deviceSubtype, String deviceProtocolVersion) {
        this.deviceSN = deviceSN;
        this.deviceID = deviceID;
        this.deviceName = deviceName;
        this.deviceSSID = deviceSSID;
        this.deviceType = deviceType;
        this.deviceSubtype = deviceSubtype;
        this.deviceProtocolVersion = deviceProtocolVersion;
    }

    /**
     * Fills only deviceID; every other string stays null and both online flags stay false.
     */
    public Device(String deviceID) {
        this.deviceID = deviceID;
    }

    public String getDeviceDescription() {
        return deviceDescription;
    }

    public void setDeviceDescription(String deviceDescription) {
        this.deviceDescription = deviceDescription;
    }

    public String getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceProtocolVersion() {
        return deviceProtocolVersion;
    }

    public void setDeviceProtocolVersion(String deviceProtocolVersion) {
        this.deviceProtocolVersion = deviceProtocolVersion;
    }

    public String getDeviceSN() {
        return deviceSN;
    }

    public void setDeviceSN(String deviceSN) {
        this.deviceSN = deviceSN;
    }

    public String getDeviceSSID() {
        return deviceSSID;
    }

    public void setDeviceSSID(String deviceSSID) {
        this.deviceSSID = deviceSSID;
    }

    public String getDeviceSubtype() {
        return deviceSubtype;
    }

    public void setDeviceSubtype(String deviceSubtype) {
        this.deviceSubtype = deviceSubtype;
    }

    public String getDeviceType() {
        return deviceType;
    }

    /**
     * 返回有前缀的ApplianceType
     * @return
     */
    public String getDeviceType0x() {
        // Adds the prefix only to non-empty two-character values: "AC" gives "0xAC", while "0xAC",
        // "ABC", an empty string or null come back unchanged. Calling it on a type that already
        // has the prefix therefore does not add a second one.
        return (!TextUtils.isEmpty(deviceType) && deviceType.length() == 2) ? ("0x" + deviceType) : deviceType;
    }

    public void setDeviceType(String deviceType) {
        // Applies the same rule as getDeviceType0x at write time, so after setDeviceType("AC")
        // getDeviceType returns "0xAC".
        this.deviceType = (!TextUtils.isEmpty(deviceType) && deviceType.length() == 2) ? ("0x" + deviceType) : deviceType;
    }

    public boolean isLanOnline() {
        return lanOnline;
    }

    public void setLanOnline(boolean lanOnline) {
        this.lanOnline = lanOnline;
    }

    public boolean isWanOnline() {
        return wanOnline;
    }

    public void setWanOnline(boolean wanOnline) {
        this.wanOnline = wanOnline;
    }

    @Override
    public String toString() {
        StringBuilder info = new StringBuilder();
        info.append(Device.class.getSimpleName()).append("{");
        info.append("deviceDescription=").append("'").append(deviceDescription).append("'");
        info.append(", deviceSN=").append("'").append(deviceSN).append("'");
        info.append(", deviceID=").append("'").append(deviceID).append("'");
        info.append(", deviceName=").append("'").append(deviceName).append("'");
        info.append(", deviceSSID=").append("'").append(deviceSSID).append("'");
        info.append(", deviceType=").append(deviceType);
        info.append(", deviceSubtype=").append(deviceSubtype);
        info.append(", deviceProtocolVersion=").append(deviceProtocolVersion);
        info.append(", isLanOnline=").append(lanOnline);
        info.append(", isWanOnline=").append(wanOnline);
        info.append("}");
        return info.toString();
    }
}
