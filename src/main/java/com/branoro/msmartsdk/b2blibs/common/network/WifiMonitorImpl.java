/*
 * Implements WifiMonitor over the system WifiManager: startScanWifiAccessPoint asks for a scan,
 * and when NetworkMonitor receives the scan-results broadcast it calls notifyScanResults, which
 * hands the latest results to each registered listener. Listeners are kept in a copy-on-write
 * list, so adding or removing one during delivery is allowed.
 */
package com.branoro.msmartsdk.b2blibs.common.network;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * WifiMonitor over the WifiManager; NetworkMonitor hands it each scan-results broadcast.
 */
public class WifiMonitorImpl implements WifiMonitor {
    private final WifiManager mWifiManager;
    private final List<OnGetScanResultEventListener> mScanListeners = new CopyOnWriteArrayList<>();

    /**
     * Package-private; NetworkMonitor builds it in startMonitoring.
     */
    WifiMonitorImpl(WifiManager wifiManager) {
        mWifiManager = wifiManager;
    }

    @Override
    public void startScanWifiAccessPoint() {
        mWifiManager.startScan();
    }

    @Override
    public void addOnGetScanResultEventListener(OnGetScanResultEventListener listener) {
        if (listener != null && !mScanListeners.contains(listener)) {
            mScanListeners.add(listener);
        }
    }

    @Override
    public void removeOnGetScanResultEventListener(OnGetScanResultEventListener listener) {
        mScanListeners.remove(listener);
    }

    void notifyScanResults() {
        List<ScanResult> results = mWifiManager.getScanResults();
        // Listeners get an empty list rather than null when the manager returns none.
        if (results == null) {
            results = new ArrayList<>();
        }
        for (OnGetScanResultEventListener listener : mScanListeners) {
            listener.onResult(results);
        }
    }

    /**
     * Security kinds a scanned access point is sorted into: a open, b WEP, c PSK.
     */
    public static final class a {
        public static final int a = 1;
        public static final int b = 2;
        public static final int c = 3;

        /**
         * Returns a fresh array of 1, 2, 3 on each call, so callers may change it freely.
         */
        public static int[] a() {
            return new int[]{a, b, c};
        }
    }
}
