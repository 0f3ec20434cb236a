package com.common.util.util;

import android.content.Context;

import com.cyvevio.client.utils.Utils;

/**
 * Network state of the phone; the app's Utils does the work.
 */
public class NetUtil {

    public static boolean isWifiConnected(Context context) {
        return Utils.isWifiConnected(context);
    }

    /**
     * The SSID of the Wi-Fi the phone is on, without the quotes Android puts around it.
     */
    public static String getConnectedWifiSsid(Context context) {
        return Utils.getWifiSSID(context);
    }
}
