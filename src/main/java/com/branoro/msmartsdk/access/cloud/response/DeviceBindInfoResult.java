/*
 * Holds the cloud's bind-info reply for one device and turns it into the SDK's Device entity.
 * getDevice decrypts sn once through Utils.decodeAES128 and uses the plain SN twice: it is stored
 * as the device's SN and, together with the hex type, it gives the SSID. The WAN-online flag comes
 * from isOnline.
 */
package com.branoro.msmartsdk.access.cloud.response;

import com.branoro.msmartsdk.access.common.Utils;
import com.branoro.msmartsdk.common.utils.Util;

/**
 * Result of appliance/info/bind/get: a device with its binding (bindStatus "2" bound) and
 * activation ("1" active); sn is AES with the data key.
 */
public class DeviceBindInfoResult {
    public String id;
    public String name;
    public String type;
    public String modelNumber;
    public String des;
    public String sn;
    public String bindStatus;
    public String activeStatus;
    public String onlineStatus;
    public String userId;
    public String userName;
    public String userAccount;
    public String homegroupId;
    public String homegroupName;

    public com.branoro.msmartsdk.access.entity.Device getDevice() {
        String deviceSN = Utils.decodeAES128(sn);
        com.branoro.msmartsdk.access.entity.Device device = new com.branoro.msmartsdk.access.entity.Device();
        device.setDeviceID(id);
        // The SSID stays null when the decrypted SN or the type is null, so getSSIDFromSN and
        // hexStringToByte never receive a missing input.
        device.setDeviceSSID(deviceSN == null || type == null ? null : Util.getSSIDFromSN(deviceSN, Util.hexStringToByte(type)));
        device.setWanOnline(isOnline());
        device.setDeviceType(type);
        device.setDeviceSubtype(modelNumber);
        device.setDeviceSN(deviceSN);
        device.setDeviceName(name);
        device.setDeviceDescription(des);
        return device;
    }

    public boolean isOnline() {
        // Only the exact string "1" counts as online; null or any other value reads as offline.
        return "1".equals(onlineStatus);
    }
}
