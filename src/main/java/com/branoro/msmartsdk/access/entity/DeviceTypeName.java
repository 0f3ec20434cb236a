/*
 * Pairs an appliance type code with its display name, both as plain strings. Unlike
 * Device.setDeviceType, setDeviceType here stores the value exactly as given, so a two-character
 * code does not get a "0x" prefix.
 */
package com.branoro.msmartsdk.access.entity;

import java.io.Serializable;

/**
 * 设备类型信息
 */
public class DeviceTypeName implements Serializable {

    private String deviceType;                  //设备类型

    private String deviceTypeName;              //设备类型名称

    public String getDeviceTypeName() {
        return deviceTypeName;
    }

    public void setDeviceTypeName(String deviceTypeName) {
        this.deviceTypeName = deviceTypeName;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    @Override
    public String toString() {
        StringBuilder info = new StringBuilder();
        info.append(DeviceTypeName.class.getSimpleName()).append("{");
        info.append("deviceType=").append("'").append(deviceType).append("'");
        info.append(", deviceTypeName=").append("'").append(deviceTypeName).append("'");
        info.append("}");
        return info.toString();
    }

}
