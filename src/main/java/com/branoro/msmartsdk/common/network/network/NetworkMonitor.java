/*
 * A single process-wide receiver for connectivity and Wi-Fi broadcasts compares the current Wi-Fi
 * connection with the last known state and tells listeners only about changes. startMonitoring
 * must run first, because it creates the WifiMonitor, records the starting state and registers the
 * receiver; until then getWifiMonitor returns null. The WifiMonitor also scans, turns Wi-Fi on,
 * classifies capability strings, and adds and enables network configurations.
 */
package com.branoro.msmartsdk.common.network.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;

import com.branoro.msmartsdk.common.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Watches the phone's connectivity once started and tells the Wi-Fi listeners when Wi-Fi
 * connects or drops; hands out the WifiMonitor over the WifiManager.
 */
public final class NetworkMonitor extends BroadcastReceiver {
    private static final String TAG = "NetworkMonitor";
    private static final NetworkMonitor INSTANCE = new NetworkMonitor();
    /**
     * A copy-on-write list, so onReceive can iterate while listeners are added or removed on other
     * threads without locking.
     */
    private final List<WifiNetworkEventListener> mWifiListeners = new CopyOnWriteArrayList<>();
    private Context mContext;
    private WifiMonitorImpl mWifiMonitor;
    private boolean mWifiConnected;

    private NetworkMonitor() {
    }

    public static NetworkMonitor getInstance() {
        return INSTANCE;
    }

    public synchronized void startMonitoring(Context context) {
        // Later calls are ignored, so the receiver is registered at most once; the application
        // context is kept so that it outlives any activity that was passed in.
        if (mContext != null) {
            return;
        }
        mContext = context.getApplicationContext();
        mWifiMonitor = new WifiMonitorImpl((WifiManager) mContext.getSystemService(Context.WIFI_SERVICE));
        // Seeds the state that onReceive compares against, so a broadcast reports a transition
        // only when Wi-Fi has actually changed since monitoring began.
        mWifiConnected = mWifiMonitor.isWifiConnected();
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        mContext.registerReceiver(this, filter);
        LogUtils.i(TAG, "monitoring started, wifi connected: " + mWifiConnected);
    }

    public boolean isMonitoring() {
        return mContext != null;
    }

    public WifiMonitor getWifiMonitor() {
        return mWifiMonitor;
    }

    public void registerWifiNetworkEventListener(WifiNetworkEventListener listener) {
        // Adding the same listener twice has no effect, and null is ignored.
        if (listener != null && !mWifiListeners.contains(listener)) {
            mWifiListeners.add(listener);
        }
    }

    public void unRegisterWifiNetworkEventListener(WifiNetworkEventListener listener) {
        mWifiListeners.remove(listener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Several broadcasts can describe one change; comparing with the stored state turns them
        // into a single notification.
        boolean connected = mWifiMonitor.isWifiConnected();
        if (connected == mWifiConnected) {
            return;
        }
        mWifiConnected = connected;
        // The info is read once and given to every listener; on a disconnect it is whatever the
        // WifiManager reports at that moment.
        WifiInfo info = mWifiMonitor.getConnectWifiInfo();
        for (WifiNetworkEventListener listener : mWifiListeners) {
            if (connected) {
                listener.onWifiConnected(info);
            } else {
                listener.onWifiDisconnected(info);
            }
        }
    }

    private final class WifiMonitorImpl implements WifiMonitor {
        private final WifiManager mWifiManager;

        WifiMonitorImpl(WifiManager wifiManager) {
            mWifiManager = wifiManager;
        }

        @Override
        public List<ScanResult> getScanResultList() {
            // Never returns null: a null scan list becomes an empty one.
            List<ScanResult> results = mWifiManager.getScanResults();
            return results == null ? new ArrayList<ScanResult>() : results;
        }

        @Override
        public void startScanWifiAccessPoint() {
            mWifiManager.startScan();
        }

        @Override
        public boolean isWifiEnabled() {
            return mWifiManager.isWifiEnabled();
        }

        @Override
        public boolean enableWifi() {
            // Returns true at once when Wi-Fi is already on; otherwise returns the result of
            // asking to turn it on.
            return mWifiManager.isWifiEnabled() || mWifiManager.setWifiEnabled(true);
        }

        @Override
        public boolean isWifiConnected() {
            // Asks ConnectivityManager about the Wi-Fi network type; a missing service or missing
            // info counts as not connected.
            ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            return info != null && info.isConnected();
        }

        @Override
        public WifiInfo getConnectWifiInfo() {
            return mWifiManager.getConnectionInfo();
        }

        @Override
        public SecurityType parseCapability(String capabilities) {
            // Checks WEP, then EAP, then PSK or WPA. So [WPA2-EAP-CCMP] gives EAP even though it
            // contains WPA, [WPA2-PSK-CCMP][ESS] gives PSK, and [ESS] gives NONE.
            if (capabilities == null) {
                return SecurityType.SECURITY_TYPE_NONE;
            }
            if (capabilities.contains("WEP")) {
                return SecurityType.SECURITY_TYPE_WEP;
            }
            if (capabilities.contains("EAP")) {
                return SecurityType.SECURITY_TYPE_EAP;
            }
            // "WPA" alone is the helper's fallback for a hotspot not in the last scan
            if (capabilities.contains("PSK") || capabilities.contains("WPA")) {
                return SecurityType.SECURITY_TYPE_PSK;
            }
            return SecurityType.SECURITY_TYPE_NONE;
        }

        @Override
        public int connectWifiAccessPoint(ScanResult scanResult, Bundle extras) {
            return connectWifiAccessPoint(scanResult.SSID, parseCapability(scanResult.capabilities), extras);
        }

        @Override
        public int connectWifiAccessPoint(String ssid, SecurityType securityType, Bundle extras) {
            String password = extras == null ? null : extras.getString("password");
            WifiConfiguration config = new WifiConfiguration();
            // WifiConfiguration expects the SSID in double quotes; an SSID that already starts
            // with a quote is kept as it is.
            config.SSID = ssid.startsWith("\"") ? ssid : "\"" + ssid + "\"";
            if (securityType == SecurityType.SECURITY_TYPE_PSK) {
                config.preSharedKey = "\"" + password + "\"";
            } else if (securityType == SecurityType.SECURITY_TYPE_WEP) {
                config.wepKeys[0] = "\"" + password + "\"";
                config.wepTxKeyIndex = 0;
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            } else if (securityType == SecurityType.SECURITY_TYPE_NONE) {
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            } else {
                // Any other security type, EAP included, is not configured and yields -1.
                return -1;
            }
            int networkId = mWifiManager.addNetwork(config);
            // A -1 from addNetwork or a failed enable both return -1. On success the new network
            // id is returned, and enableNetwork with true disables the other configured networks.
            if (networkId == -1 || !mWifiManager.enableNetwork(networkId, true)) {
                return -1;
            }
            return networkId;
        }
    }
}
