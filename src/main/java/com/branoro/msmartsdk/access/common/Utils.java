/*
 * Helpers for device identity: building a hex device ID from SN and MAC, decrypting AES values
 * with the SDK data key, and building display names from a stored type name plus part of the SSID
 * or SN. Type names come from the DeviceTypeName table through DBManager. It also reports whether
 * the caller runs on the main thread.
 */
package com.branoro.msmartsdk.access.common;

import android.os.Looper;
import android.text.TextUtils;

import com.branoro.msmartsdk.access.SDKContext;
import com.branoro.msmartsdk.access.dao.DBManager;
import com.branoro.msmartsdk.access.entity.DeviceTypeName;
import com.branoro.msmartsdk.access.local.response.DeviceScanResult;
import com.branoro.msmartsdk.common.utils.EncodeAndDecodeUtils;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.Util;

public final class Utils {

    /**
     * 生成16进制deviceId
     */
    public static String createDeviceId(String sn, String mac) {
        StringBuilder sb = new StringBuilder("");
        if (!TextUtils.isEmpty(sn) && !TextUtils.isEmpty(mac)) {
            // The ID is the hex of the SN's String.hashCode, then the MAC with every "0x" removed,
            // then "FF"; with the SN or the MAC empty it is the fixed twelve-zero string.
            int hashCode = sn.hashCode();
            String hashHex = Util.bytesToHexString(Util.intToBytes(hashCode));

            String macHex = mac.replace("0x", "");
            sb.append(hashHex);
            sb.append(macHex);
            sb.append("FF");
        } else {
            sb.append("000000000000");
        }
        return sb.toString();
    }

    /**
     * 判断当前是否主线程
     */
    public static boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    /**
     * (sn AES128解密)
     */
    public static String decodeAES128(String sn) {
        // The key is the SDK data key; any exception from decryption is printed and turned into
        // null, so callers must handle a null result.
        String sUserID = SDKContext.getInstance().getDataKey();
        String newSn;
        try {
            newSn = EncodeAndDecodeUtils.getInstance().decodeAES(sn, sUserID);
        } catch (Exception e) {
            e.printStackTrace();
            newSn = null;
        }
        return newSn;
    }

    public static String getDeviceName(String type, String ssid) {
        String typeName = "";
        DeviceTypeName deviceTypeName = DBManager.getInstance().getDeviceTypeNameDao().query(type);
        if (deviceTypeName != null) {
            typeName = deviceTypeName.getDeviceTypeName();
        }
        String deviceName = null;
        if (TextUtils.isEmpty(typeName)) {
            LogUtils.e("type is null:" + type);
        } else {
            // The suffix is the four characters ending four before the end of the SSID, e.g.
            // characters 12 to 15 of a 20-character SSID, so the SSID needs at least 8 characters.
            // When the type has no stored name, nothing is built and null is returned.
            deviceName = typeName + "_" + ssid.substring(ssid.length() - 8, ssid.length() - 4);
        }
        return deviceName;
    }

    /**
     * 根据DeviceScanResult生成对应设备名称
     */
    public static String getDeviceName(DeviceScanResult result) {
        String typeName = "";
        // A non-zero type byte is looked up directly as "0x" plus its hex; otherwise the type is
        // read from the SSID between its first and second underscores, e.g. "x_1A_..." queries
        // "0x1A". If the SSID has a first underscore it must also have a second, or substring
        // throws.
        if (result.getDeviceType() != 0) {
            DeviceTypeName deviceTypeName = DBManager.getInstance().getDeviceTypeNameDao().
                    query("0x" + Util.byteToHexString(result.getDeviceType()));
            if (deviceTypeName != null) {
                typeName = deviceTypeName.getDeviceTypeName();
            }
        } else {
            String ssid = result.getDeviceSSID();
            int deviceTypeBegin = ssid.indexOf("_");
            if (deviceTypeBegin != -1) {
                int deviceTypeEnd = ssid.indexOf("_", deviceTypeBegin + 1);
                DeviceTypeName deviceTypeName = DBManager.getInstance().getDeviceTypeNameDao().
                        query("0x" + ssid.substring(deviceTypeBegin + 1, deviceTypeEnd));
                if (deviceTypeName != null) {
                    typeName = deviceTypeName.getDeviceTypeName();
                }
            }
        }
        String deviceName = null;
        if (TextUtils.isEmpty(typeName)) {
            LogUtils.e("type is null:" + result.toString());
        } else {
            // No separator is added here: the type name is followed by the last four SSID
            // characters or, when the SSID is empty, by SN characters length-8 to length-4.
            deviceName = typeName +
                    (TextUtils.isEmpty(result.getDeviceSSID()) ? result.getDeviceSN().substring(result.getDeviceSN().length() - 8, result.getDeviceSN().length() - 4)
                            : result.getDeviceSSID().substring(result.getDeviceSSID().length() - 4, result.getDeviceSSID().length()));
        }
        return deviceName;
    }

    /**
     * 根据SN/SSID生成设备名称
     *
     * @return String
     */
    public static String createDeviceName(String typeName, String deviceSSID, String deviceSN) {
        String deviceName;
        if (!TextUtils.isEmpty(deviceSSID)) {
            // With an SSID, the fallback type is its characters 4 and 5 and the suffix is
            // characters length-8 to length-4, e.g. an empty typeName and "ABCDEF0123456789" give
            // "EF_2345". Without one, SN characters 6 and 7 and its last four are used, so
            // "12345678ABCD" gives "78_ABCD".
            String deviceType = deviceSSID.substring(4, 6);
            deviceName = String.format("%s_%s", TextUtils.isEmpty(typeName) ? deviceType : typeName
                    , deviceSSID.substring(deviceSSID.length() - 8, deviceSSID.length() - 4));
        } else {
            String deviceType = deviceSN.substring(6, 8);
            deviceName = String.format("%s_%s", TextUtils.isEmpty(typeName) ? deviceType : typeName
                    , deviceSN.substring(deviceSN.length() - 4, deviceSN.length()));
        }
        return deviceName;
    }

}
