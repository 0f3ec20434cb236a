/*
 * Holds the per-family device lists the cloud returns, where each homeList entry pairs a homegroup
 * id with its appliances. Device.getDevice builds the SDK entity the same way DeviceBindInfoResult
 * does: it decrypts sn and derives the SSID from the plain SN and the hex type. The WAN-online
 * flag is set only when onlineStatus is "1".
 */
package com.branoro.msmartsdk.access.cloud.response.family;

import com.branoro.msmartsdk.access.common.Utils;
import com.branoro.msmartsdk.common.utils.Util;

import java.util.List;

/**
 * Result of appliance/home/list/get: the devices of each of the user's families.
 */
public class AllFamilyDevListResult {
    public List<FamilyDevice> homeList;

    public class FamilyDevice {
        public String homegroupId;
        public List<Device> applianceList;
    }

    public class Device {
        public String id;
        public String sn;
        public String type;
        public String modelNumber;
        public String name;
        public String des;
        public String activeStatus;
        public String onlineStatus;

        public com.branoro.msmartsdk.access.entity.Device getDevice() {
            String deviceSN = Utils.decodeAES128(sn);
            com.branoro.msmartsdk.access.entity.Device device = new com.branoro.msmartsdk.access.entity.Device();
            device.setDeviceID(id);
            // Left null when the decrypted SN or the type is null, so getSSIDFromSN is never
            // called with missing input.
            device.setDeviceSSID(deviceSN == null || type == null ? null : Util.getSSIDFromSN(deviceSN, Util.hexStringToByte(type)));
            device.setWanOnline("1".equals(onlineStatus));
            device.setDeviceType(type);
            device.setDeviceSubtype(modelNumber);
            device.setDeviceSN(deviceSN);
            device.setDeviceName(name);
            device.setDeviceDescription(des);
            return device;
        }

        public boolean isActive() {
            // Activation is a flag separate from online status; only "1" means active, and null or
            // any other value means not active.
            return "1".equals(activeStatus);
        }
    }
}
