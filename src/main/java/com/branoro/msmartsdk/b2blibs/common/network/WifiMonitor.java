package com.branoro.msmartsdk.b2blibs.common.network;

/**
 * The b2b layer's view of the phone's Wi-Fi: scans and their results.
 */
public interface WifiMonitor {
    enum SecurityType {
        SECURITY_TYPE_NONE, SECURITY_TYPE_WEP, SECURITY_TYPE_PSK, SECURITY_TYPE_EAP
    }

    void startScanWifiAccessPoint();

    void addOnGetScanResultEventListener(OnGetScanResultEventListener listener);

    void removeOnGetScanResultEventListener(OnGetScanResultEventListener listener);
}
