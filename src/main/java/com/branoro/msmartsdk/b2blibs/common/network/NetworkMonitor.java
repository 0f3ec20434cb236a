/*
 * A singleton broadcast receiver that, after startMonitoring, turns connectivity broadcasts into
 * connect, disconnect and change calls on its listeners, and passes scan-result broadcasts to its
 * WifiMonitorImpl. It keeps the last active network so that each connectivity broadcast is
 * compared with the state before it. startMonitoring must run first, because it sets the context,
 * the Wi-Fi monitor and the starting network that onReceive and activeNetwork use.
 */
package com.branoro.msmartsdk.b2blibs.common.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The b2b layer's network watcher: once started it tells its listeners when the active network
 * connects, drops or changes, and hands scan results to the WifiMonitor's listeners.
 */
public final class NetworkMonitor extends BroadcastReceiver {
    private static final NetworkMonitor INSTANCE = new NetworkMonitor();
    /**
     * Copy-on-write, so listeners can be added while a broadcast is being delivered.
     */
    private final List<NetworkEventListener> mListeners = new CopyOnWriteArrayList<>();
    private Context mContext;
    private WifiMonitorImpl mWifiMonitor;
    /**
     * The active network as of the previous broadcast; null when there was none.
     */
    private NetworkInfo mLastInfo;

    private NetworkMonitor() {
    }

    public static NetworkMonitor getInstance() {
        return INSTANCE;
    }

    public synchronized void startMonitoring(Context context) {
        // A second call is ignored, so the receiver is registered once; the application context is
        // kept so that no activity is held.
        if (mContext != null) {
            return;
        }
        mContext = context.getApplicationContext();
        mWifiMonitor = new WifiMonitorImpl((WifiManager) mContext.getSystemService(Context.WIFI_SERVICE));
        // Taking the current network here means the first broadcast reports only a real change.
        mLastInfo = activeNetwork();
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        mContext.registerReceiver(this, filter);
    }

    public boolean isMonitoring() {
        return mContext != null;
    }

    public WifiMonitor getWifiMonitor() {
        return mWifiMonitor;
    }

    public void registerNetworkEventListener(NetworkEventListener listener) {
        // Duplicates are ignored, so a listener is not called twice for one event.
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(intent.getAction())) {
            mWifiMonitor.notifyScanResults();
            return;
        }
        NetworkInfo prev = mLastInfo;
        NetworkInfo info = activeNetwork();
        mLastInfo = info;
        boolean wasConnected = prev != null && prev.isConnected();
        boolean connected = info != null && info.isConnected();
        for (NetworkEventListener listener : mListeners) {
            // Example: Wi-Fi up before and mobile up now gives onNetworkChanged; up before and
            // nothing now gives onNetworkDisconnected with the old network; the same type
            // connected both times calls nothing.
            if (connected && !wasConnected) {
                listener.onNetworkConnected(info);
            } else if (!connected && wasConnected) {
                listener.onNetworkDisconnected(prev);
            } else if (connected && prev.getType() != info.getType()) {
                listener.onNetworkChanged(prev, info);
            }
        }
    }

    private NetworkInfo activeNetwork() {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when the service is unavailable, which onReceive treats as not connected.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }
}
