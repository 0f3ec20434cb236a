/*
 * Holds a user's device list and turns each entry into an access-layer Device. getDevice decrypts
 * the SN with the SDK data key, derives the SSID from the decrypted SN and the type, and copies
 * the other fields across. The flag helpers compare string fields with "1", while getRole and
 * isOwner compare userId with the user ID held by SDKContext.
 */
package com.branoro.msmartsdk.access.cloud.response;

import com.branoro.msmartsdk.access.SDKContext;
import com.branoro.msmartsdk.access.common.Utils;
import com.branoro.msmartsdk.common.utils.Util;

import java.util.List;

public class UserDeviceListResult {
    public List<Device> list;

    public class Device {
        private final String constantFlagB = "1";
        private final String constantFlagC = "1";
        private final String constantFlagD = "1";
        private final String constantFlagE = "1";
        // userId是已经绑定设备的帐号id
        public String userId;
        // 设备id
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
        //设备所有者标识
        public String ownStatus;
        //设备在线标识(1：在线)
        public String onlineStatus;
        //V-iFi模块固件版本号
        public String vifiVersion;
        //用户类型
        public String userType;
        //家庭组ID(某设备所属家庭组的ID)
        public String homegroupId;
        //家庭组数量(某设备所属家庭组的数量)
        public String homegroupNumber;
        //家庭组创建者的userId(某设备所属家庭组的创建者id)
        public String homegroupCreateUserId;

        public com.branoro.msmartsdk.access.entity.Device getDevice() {
            String deviceSN = Utils.decodeAES128(sn);
            String deviceSSID = Util.getSSIDFromSN(deviceSN, Util.hexStringToByte(type));
            // Unlike isOnline, this comparison needs onlineStatus to be non-null; a missing status
            // throws NullPointerException instead of reading as offline.
            boolean onlineStatus = this.onlineStatus.equals("1");
            com.branoro.msmartsdk.access.entity.Device device = new com.branoro.msmartsdk.access.entity.Device();
            device.setDeviceID(id);
            device.setDeviceSSID(deviceSSID);
            device.setWanOnline(onlineStatus);
            device.setDeviceType(type);
            device.setDeviceSubtype(modelNumber);
            device.setDeviceSN(deviceSN);
            device.setDeviceName(name);
            device.setDeviceDescription(des);
            return device;
        }

        /**
         * True only when activeStatus is exactly "1"; a null or other value gives false.
         */
        public boolean isBind() {
            return "1".equals(activeStatus);
        }

        public String getRole() {
            String myUserId = SDKContext.getInstance().getUserID();
            // Gives "1003" when the current SDK user is the one in userId and "1004" otherwise;
            // the SDK user ID must be set, or equals throws.
            return myUserId.equals(userId) ? "1003" : "1004";
        }

        public boolean isOwner() {
            String myUserId = SDKContext.getInstance().getUserID();
            // Uses the same comparison as getRole, so isOwner is true exactly when getRole returns
            // "1003".
            return myUserId.equals(userId);
        }

        public boolean isOnline() {
            return "1".equals(onlineStatus);
        }

        public boolean isSingle() {
            return "1".equals(userType);
        }
    }
}
