package com.galdarix.library.common.util;

import android.app.Application;
import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Holds the Application while the SDK runs, and tells the LAN it is on.
 */
public class AppEnvUtil {

    private static Application application;

    public static synchronized void init(Application app) {
        application = app;
    }

    public static synchronized void release() {
        application = null;
    }

    public static synchronized Context getContext() {
        return application;
    }

    /**
     * The broadcast address of the Wi-Fi network the phone is on (its address with all host bits
     * set), or null without a Wi-Fi address.
     */
    public static InetAddress getBroadcastAddress(Context context) {
        Context app = context != null ? context : getContext();
        if (app == null) {
            return null;
        }
        WifiManager wifi = (WifiManager) app.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcp = wifi == null ? null : wifi.getDhcpInfo();
        if (dhcp == null || dhcp.ipAddress == 0) {
            return null;
        }
        int broadcast = dhcp.ipAddress | ~dhcp.netmask;
        byte[] address = new byte[4];
        for (int i = 0; i < 4; i++) {
            address[i] = (byte) (broadcast >> (i * 8));
        }
        try {
            return InetAddress.getByAddress(address);
        } catch (UnknownHostException e) {
            return null;
        }
    }
}
