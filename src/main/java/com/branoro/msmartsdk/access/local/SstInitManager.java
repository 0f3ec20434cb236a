/*
 * A lazily created singleton that passes device ID and serial, Wi-Fi credentials, MAC and IP data,
 * and TCP status into SstInitFactory, and turns the factory's exceptions into log output or a
 * boolean.
 */
package com.branoro.msmartsdk.access.local;

import android.text.TextUtils;

import com.branoro.msmartsdk.access.security.secsmarts.SstInitFactory;
import com.branoro.msmartsdk.access.security.secsmarts.exception.SstException;

public class SstInitManager {

    /**
     * volatile is required for the double-checked locking in getInstance, so other threads never
     * see a partly built instance.
     */
    public volatile static SstInitManager sSstInitManager = null;

    private SstInitManager() {
    }

    public static SstInitManager getInstance() {
        if (sSstInitManager == null) {
            synchronized (SstInitManager.class) {
                // This second check inside the lock stops two threads that both passed the first
                // check from each creating an instance.
                if (sSstInitManager == null) {
                    sSstInitManager = new SstInitManager();
                }
            }
        }
        return sSstInitManager;
    }

    public void initDeviceIDAndSn(String deviceID, String sn) {
        try {
            // Any exception is caught and printed, so callers cannot tell whether the values were
            // stored.
            SstInitFactory.getInstance().setDeviceIDAndSn(deviceID, sn);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void initWifiInfo(String ssid, String pwd) {
        try {
            // An IllegalArgumentException is swallowed without logging, so the caller gets no sign
            // of it.
            SstInitFactory.getInstance().setSSIDAndPassword(ssid, pwd);
        } catch (IllegalArgumentException iae) {
        }
    }

    public void initDeviceIdMacIp(String deviceId, String mac, String ip, String sn) {
        // A null or empty mac skips the factory call entirely.
        if (!TextUtils.isEmpty(mac)) {
            try {
                SstInitFactory.getInstance().setDeviceIdMacIpSn(deviceId, mac, ip, sn);
            } catch (SstException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns true unless the factory throws SstException.
     */
    public boolean setSstTcpStatus(String sn, int sstTcpStatus) {
        boolean isSuccess = true;
        try {
            SstInitFactory.getInstance().setDeviceStatusBySn(sn, sstTcpStatus);
        } catch (SstException e) {
            e.printStackTrace();
            isSuccess = false;
        }
        return isSuccess;
    }

}
