// The stand-in device that the app runs on under Robolectric (used by the device console and the
// tests): a connected Wi-Fi on loopback (ip 127.0.0.1, mask 255.0.0.0; the stand-in cameras are
// in reach of it and join it by sound wave with its password), the robot's main
// service, bound by its action, and the robot's projector settings provider. The system's
// permission dialog answers each request as the user has set the permission with grant/deny
// (denied until granted, RECORD_AUDIO granted).
package devicehost;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.content.pm.PackageManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.qh.ProjectorProvider;
import com.sunbo.main.MainService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWifiInfo;

public class Device {
    public static final String SSID = "loopback-wifi";
    public static final String BSSID = "02:00:00:00:00:01";
    public static final String WIFI_PASSWORD = "loopback-pass";

    public final Application app;
    public final MainService mainService;

    public Device() {
        app = RuntimeEnvironment.getApplication();
        setUpWifi();
        shadowOf(app).grantPermissions(android.Manifest.permission.RECORD_AUDIO); // the user allowed the microphone
        mainService = new MainService(app);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(MainService.ACTION).setPackage(MainService.PACKAGE),
                new ComponentName(MainService.PACKAGE, MainService.class.getName()), mainService);
        Robolectric.setupContentProvider(ProjectorProvider.class, MainService.PROJECTOR.getAuthority());
    }

    private void setUpWifi() {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        ShadowWifiInfo shadowInfo = shadowOf(info);
        shadowInfo.setSSID(SSID);
        shadowInfo.setBSSID(BSSID);
        shadowInfo.setInetAddress(java.net.InetAddress.getLoopbackAddress());
        shadowOf(wifi).setConnectionInfo(info);
        // the router is what a Wi-Fi scan finds
        shadowOf(wifi).setScanResults(java.util.Collections.singletonList(
                org.robolectric.shadows.ShadowScanResult.newInstance(SSID, BSSID, "[WPA2-PSK-CCMP][ESS]", -40, 2437)));
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = 0x0100007f; // 127.0.0.1, little-endian as Android gives it
        dhcp.netmask = 0x000000ff;   // 255.0.0.0
        dhcp.gateway = 0x0100007f;
        shadowOf(wifi).setDhcpInfo(dhcp);
        // the Wi-Fi network is connected, as ConnectivityManager reports it
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiNetwork = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifiNetwork);
        shadowOf(cm).setActiveNetworkInfo(wifiNetwork);
        com.jovision.StandInCamera.inReachOf(SSID, WIFI_PASSWORD);
    }

    /** The user grants or denies a permission ("CAMERA" or "android.permission.CAMERA"). */
    public void setPermission(boolean grant, String name) {
        String permission = name.contains(".") ? name : "android.permission." + name;
        if (grant) {
            shadowOf(app).grantPermissions(permission);
        } else {
            shadowOf(app).denyPermissions(permission);
        }
    }

    /** Answers the permission request that a screen has made, if any. */
    public void answerPermissions(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null) {
            return;
        }
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            results[i] = app.checkSelfPermission(request.requestedPermissions[i]) == PackageManager.PERMISSION_GRANTED
                    ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }
}
