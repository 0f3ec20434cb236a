// Stand-in for the phone's Wi-Fi radio under Robolectric (the device's part): the hotspots in reach
// (an appliance waiting for its AP-mode configuration) show in the scan results beside the router
// of Device, and enabling a configured network joins its access point: the Wi-Fi drops, then comes
// up on that network when the key fits, else the supplicant reports the failure, each with the
// broadcast a phone sends.
package devicehost;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@Implements(WifiManager.class)
public class DeviceWifi extends ShadowWifiManager {
    /** Hotspots in reach besides the router: SSID -> {BSSID, key}. */
    private static final Map<String, String[]> HOTSPOTS = new ConcurrentHashMap<>();

    @RealObject
    private WifiManager wifi;

    public static void addHotspot(String ssid, String bssid, String key) {
        HOTSPOTS.put(ssid, new String[]{bssid, key});
    }

    public static void removeHotspot(String ssid) {
        HOTSPOTS.remove(ssid);
    }

    @Implementation
    protected List<ScanResult> getScanResults() {
        List<ScanResult> results = new ArrayList<>(super.getScanResults());
        for (Map.Entry<String, String[]> hotspot : HOTSPOTS.entrySet()) {
            // Each added hotspot gets the same security string, level -50 and frequency 2412,
            // where a real scan reports measured values.
            results.add(ShadowScanResult.newInstance(hotspot.getKey(), hotspot.getValue()[0], "[WPA2-PSK-CCMP][ESS]", -50, 2412));
        }
        return results;
    }

    @Implementation
    protected boolean enableNetwork(int netId, boolean attemptConnect) {
        boolean enabled = super.enableNetwork(netId, attemptConnect);
        for (WifiConfiguration config : getConfiguredNetworks()) {
            // Only here does enabling lead to a join, decided by comparing the configured key with
            // the hotspot's as text; on a phone the system's Wi-Fi service makes the connection.
            if (enabled && attemptConnect && config.networkId == netId) {
                final String ssid = unquote(config.SSID);
                final String key = unquote(config.preSharedKey != null ? config.preSharedKey : config.wepKeys[0]);
                new Handler(Looper.getMainLooper()).post(() -> join(ssid, key));
            }
        }
        return enabled;
    }

    private void join(String ssid, String key) {
        Context context = ReflectionHelpers.getField(wifi, "mContext");
        String[] ap = Device.SSID.equals(ssid) ? new String[]{Device.BSSID, Device.WIFI_PASSWORD} : HOTSPOTS.get(ssid);
        setConnected(context, false);
        if (ap == null || !ap[1].equals(key)) {
            // none in reach, or the wrong key (supplicant error 1: authentication)
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)
                    .putExtra(WifiManager.EXTRA_NEW_STATE, (android.os.Parcelable) SupplicantState.DISCONNECTED)
                    .putExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, ap == null ? 2 : WifiManager.ERROR_AUTHENTICATING));
            return;
        }
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setBSSID(ap[0]);
        // The connection reports the loopback address, not one the joined network assigned as on a
        // phone.
        shadowOf(info).setInetAddress(java.net.InetAddress.getLoopbackAddress());
        setConnectionInfo(info);
        new Handler(Looper.getMainLooper()).postDelayed(() -> setConnected(context, true), 100);
    }

    private static void setConnected(Context context, boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, info);
        shadowOf(cm).setActiveNetworkInfo(info);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, info));
    }

    private static String unquote(String text) {
        return text != null && text.length() > 1 && text.startsWith("\"") && text.endsWith("\"") ? text.substring(1, text.length() - 1) : text;
    }
}
