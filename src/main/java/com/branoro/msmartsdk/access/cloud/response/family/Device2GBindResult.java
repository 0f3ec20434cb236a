/*
 * Holds one appliance entry from a cloud response and converts it into an access-layer Device.
 * getDevice decrypts the SN with the SDK data key, derives the SSID from it and the hex type, and
 * copies name, ID, type, model string and online flag across.
 */
package com.branoro.msmartsdk.access.cloud.response.family;

import android.text.TextUtils;

import com.branoro.msmartsdk.access.common.Utils;
import com.branoro.msmartsdk.access.entity.Device;
import com.branoro.msmartsdk.common.utils.Util;

public class Device2GBindResult {
    //设备ID
    public String applianceId;
    //设备序列号(AES加密)
    public String applianceSn;
    //设备类型(16进制)
    public String applianceType;
    //设备型号(10进制)
    public String modelNumber;
    //设备名称
    public String applianceName;
    //设备在线标识
    public String onlineStatus;

    public short getModelNumber() {
        // An empty modelNumber counts as 0; otherwise it must be decimal text, or Integer.valueOf
        // throws, and a null modelNumber throws NullPointerException.
        String modelNumber = this.modelNumber.equals("") ? "0" : this.modelNumber;
        return Util.intToShort(Integer.valueOf(modelNumber));
    }

    public boolean isOnline() {
        // A null or empty status reads as offline; only exactly "1" is online.
        return !TextUtils.isEmpty(onlineStatus) && onlineStatus.equals("1");
    }

    public Device getDevice() {
        byte deviceType = Util.hexStringToByte(applianceType);
        // The SN is decrypted twice, here for the SSID and again below for the stored SN; a failed
        // decryption gives null.
        String deviceSSID = Util.getSSIDFromSN(Utils.decodeAES128(applianceSn), deviceType);
        getModelNumber();
        Device device = new Device();
        device.setDeviceSSID(deviceSSID);
        device.setWanOnline(isOnline());
        // The subtype takes the raw modelNumber string, not the parsed short.
        device.setDeviceSubtype(this.modelNumber);
        device.setDeviceType(applianceType);
        device.setDeviceName(applianceName);
        device.setDeviceID(applianceId);
        String deviceSN = Utils.decodeAES128(applianceSn);
        device.setDeviceSN(deviceSN);
        return device;
    }

}
