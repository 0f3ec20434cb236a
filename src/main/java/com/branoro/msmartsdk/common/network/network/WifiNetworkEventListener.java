package com.branoro.msmartsdk.common.network.network;

import android.net.wifi.WifiInfo;

/**
 * Told when the phone's Wi-Fi connects or disconnects.
 */
public interface WifiNetworkEventListener {
    void onWifiConnected(WifiInfo info);

    void onWifiDisconnected(WifiInfo info);
}
