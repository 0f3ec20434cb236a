// Stand-in for the Jovision CloudSEE SDK (not served): file helpers and the phone's address.
package com.jovision;

import android.content.Context;
import android.net.wifi.WifiManager;

import java.io.File;
import java.io.IOException;

public class CommonUtil {
    public static void createDirectory(String path) throws IOException {
        File dir = new File(path);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + path);
        }
    }

    /** The phone's address on its Wi-Fi, dotted. */
    public static String getLocalIpAddress() {
        Context context = StandInCamera.context();
        if (context == null) {
            return "";
        }
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        int ip = wifi.getDhcpInfo() != null ? wifi.getDhcpInfo().ipAddress : 0;
        return (ip & 0xff) + "." + ((ip >> 8) & 0xff) + "." + ((ip >> 16) & 0xff) + "." + ((ip >> 24) & 0xff);
    }
}
