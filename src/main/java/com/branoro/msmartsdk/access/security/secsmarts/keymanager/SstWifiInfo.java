package com.branoro.msmartsdk.access.security.secsmarts.keymanager;

/**
 * The router's SSID and password, from which the default key K1 is made for devices without a
 * cloud token.
 */
public class SstWifiInfo {
    private final String ssid;
    private final String password;

    public SstWifiInfo(String ssid, String password) {
        this.ssid = ssid;
        this.password = password;
    }

    public String getSsid() {
        return ssid;
    }

    public String getPassword() {
        return password;
    }
}
