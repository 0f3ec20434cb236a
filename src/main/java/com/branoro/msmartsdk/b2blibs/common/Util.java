/*
 * Formats events and scan results as one-line strings for logs, and forwards hex formatting to the
 * SDK's common Util.
 */
package com.branoro.msmartsdk.b2blibs.common;

import android.net.wifi.ScanResult;

import com.branoro.msmartsdk.openapi.event.MSmartEvent;

/**
 * Log formatting of the b2b layer.
 */
public final class Util {
    private Util() {
    }

    public static String convertMSmartEventToString(MSmartEvent event) {
        // A null argument is printed as the word null rather than failing; the same holds for scan
        // results.
        if (event == null) {
            return "null";
        }
        return String.format("{code=%d, message=%s, extra=%s}", event.getEventCode(), event.getEventMessage(), event.getExtraData());
    }

    public static String covertScanResultToString(ScanResult result) {
        if (result == null) {
            return "null";
        }
        return String.format("{SSID=%s, BSSID=%s, capabilities=%s, level=%d}", result.SSID, result.BSSID, result.capabilities, result.level);
    }

    public static String bytesToSpaceHexString(byte[] bytes) {
        // This class has the same name, so the full package path is needed to reach the SDK
        // version.
        return com.branoro.msmartsdk.common.utils.Util.bytesToSpaceHexString(bytes);
    }
}
