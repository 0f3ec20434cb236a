package com.galdarix.library.common.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.text.TextUtils;

/**
 * The client id that identifies this phone to the clouds: the Android id, a "-", and the Wi-Fi
 * MAC without colons in upper case.
 */
public class DeviceUtil {

    public static String getClientId(Context context) {
        if (context == null) {
            return "";
        }
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String mac = null;
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifi != null) {
            WifiInfo info = wifi.getConnectionInfo();
            mac = info == null ? null : info.getMacAddress();
        }
        if (TextUtils.isEmpty(id)) {
            id = "0";
        }
        if (TextUtils.isEmpty(mac)) {
            return id;
        }
        return id + "-" + mac.replace(":", "").toUpperCase();
    }
}
