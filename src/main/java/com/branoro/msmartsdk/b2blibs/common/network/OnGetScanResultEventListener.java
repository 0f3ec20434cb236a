package com.branoro.msmartsdk.b2blibs.common.network;

import android.net.wifi.ScanResult;

import java.util.List;

/**
 * Receives the access points of each finished Wi-Fi scan.
 */
public interface OnGetScanResultEventListener {
    void onResult(List<ScanResult> list);
}
