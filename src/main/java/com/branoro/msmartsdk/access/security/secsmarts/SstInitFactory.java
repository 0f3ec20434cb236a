/*
 * Singleton front for the SecureSmarts key and device managers; each method forwards one piece of
 * device or router information to SstKeyManager or SstDeviceManager. The two setters that declare
 * SstException convert failures into SstException with code 22224. setSSIDAndPassword rejects null
 * input itself.
 */
package com.branoro.msmartsdk.access.security.secsmarts;

import com.branoro.msmartsdk.access.security.secsmarts.exception.SstException;
import com.branoro.msmartsdk.access.security.secsmarts.keymanager.SstDeviceManager;
import com.branoro.msmartsdk.access.security.secsmarts.keymanager.SstKeyManager;
import com.branoro.msmartsdk.access.security.secsmarts.keymanager.SstWifiInfo;

/**
 * Feeds what the SDK learns about devices and the router into the SecureSmarts managers.
 */
public final class SstInitFactory {
    private static final SstInitFactory INSTANCE = new SstInitFactory();

    private SstInitFactory() {
    }

    public static SstInitFactory getInstance() {
        return INSTANCE;
    }

    public void setDeviceIDAndSn(String deviceId, String sn) {
        // The argument order flips here: the manager takes the SN first and the device id second.
        SstDeviceManager.getInstance().setSnAndDeviceId(sn, deviceId);
    }

    public void setSSIDAndPassword(String ssid, String password) {
        // Both values are required; a null in either one fails before the key manager is touched.
        if (ssid == null || password == null) {
            throw new IllegalArgumentException("Invalid ssid or password");
        }
        SstKeyManager.getInstance().setWifi(new SstWifiInfo(ssid, password));
    }

    public void setDeviceIdMacIpSn(String deviceId, String mac, String ip, String sn) throws SstException {
        try {
            SstDeviceManager.getInstance().setDeviceIdMacIpSn(deviceId, mac, ip, sn);
        } catch (IllegalArgumentException e) {
            throw new SstException(22224);
        }
    }

    public void setDeviceStatusBySn(String sn, int status) throws SstException {
        try {
            SstDeviceManager.getInstance().setDeviceStatusSn(sn, status);
        } catch (RuntimeException e) {
            throw new SstException(22224);
        }
    }
}
