/*
 * Holds the device list of a family group and converts each entry into an access-layer Device.
 * getDevice decrypts the SN with the SDK data key, derives the SSID from the decrypted SN and the
 * hex type, and copies ID, type, model, name, description and online state across.
 */
package com.branoro.msmartsdk.access.cloud.response.family;

import android.text.TextUtils;

import com.branoro.msmartsdk.access.common.Utils;
import com.branoro.msmartsdk.common.utils.Util;

import java.util.List;

public class FamilyDevListResult {
    public List<Device> list;

    public class Device {
        //设备id
        public String id;
        //设备序列号(AES加密)
        public String sn;
        //设备类型(16进制)
        public String type;
        //设备型号
        public String modelNumber;
        //设备名称
        public String name;
        //设备描述
        public String des;
        //设备激活标识(1：已激活)
        public String activeStatus;
        //设备在线状态(1已在线)
        public String onlineStatus;

        public com.branoro.msmartsdk.access.entity.Device getDevice() {
            String deviceSN = Utils.decodeAES128(sn);
            String deviceSSID = Util.getSSIDFromSN(deviceSN, Util.hexStringToByte(type));
            // A null or empty status counts as offline, so unlike the user device list this
            // conversion tolerates a missing onlineStatus.
            boolean onlineStatus = !TextUtils.isEmpty(this.onlineStatus) && this.onlineStatus.equals("1");

            com.branoro.msmartsdk.access.entity.Device device = new com.branoro.msmartsdk.access.entity.Device();
            device.setDeviceID(id);
            device.setDeviceSN(deviceSN);
            device.setWanOnline(onlineStatus);
            device.setDeviceType(type);
            device.setDeviceSubtype(this.modelNumber);
            device.setDeviceName(name);
            device.setDeviceDescription(des);
            device.setDeviceSSID(deviceSSID);
            return device;
        }

        /**
         * Active only when activeStatus is exactly "1"; null or empty gives false.
         */
        public boolean isActive() {
            return !TextUtils.isEmpty(activeStatus) && activeStatus.equals("1");
        }

    }


}
