package com.branoro.msmartsdk.access.cloud.response;

/**
 * Result of appliance/wifi/update/check: where the Wi-Fi module's firmware is and what it brings.
 */
public class CheckFirmwareResult {
    public String url;
    public String wifiUpdateInfo;

    public String getUrl() {
        return url;
    }

    public String getWifiUpdateInfo() {
        return wifiUpdateInfo;
    }
}
