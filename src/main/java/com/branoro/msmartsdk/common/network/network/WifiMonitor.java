package com.branoro.msmartsdk.common.network.network;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.os.Bundle;

import java.util.List;

/**
 * The phone's Wi-Fi as the configuration steps use it: scan, enable, connect to an access point.
 * The connect calls take the password in extras ("password") and answer the network id, -1 on
 * failure.
 */
public interface WifiMonitor {
    enum SecurityType {
        SECURITY_TYPE_NONE, SECURITY_TYPE_WEP, SECURITY_TYPE_PSK, SECURITY_TYPE_EAP
    }

    List<ScanResult> getScanResultList();

    void startScanWifiAccessPoint();

    boolean isWifiEnabled();

    boolean enableWifi();

    boolean isWifiConnected();

    WifiInfo getConnectWifiInfo();

    SecurityType parseCapability(String capabilities);

    int connectWifiAccessPoint(ScanResult scanResult, Bundle extras);

    int connectWifiAccessPoint(String ssid, SecurityType securityType, Bundle extras);
}
