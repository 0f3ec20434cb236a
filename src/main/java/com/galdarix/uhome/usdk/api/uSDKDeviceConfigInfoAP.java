/*
 * Holds one access point that a device in SoftAP mode reported: its SSID, signal level and
 * encryption type. The fields are fixed at construction. The class is Serializable, so the whole
 * value can be passed along.
 */
package com.galdarix.uhome.usdk.api;

import java.io.Serializable;

/** A Wi-Fi access point a device in SoftAP mode saw. */
public class uSDKDeviceConfigInfoAP implements Serializable {

    private final String ssid;

    /**
     * The signal level is stored as given; no range is checked here.
     */
    private final int signalLevel;

    /**
     * Stored as given, so it can be null; getInstance maps an unrecognised name to UNKNOWN.
     */
    private final uSDKApEncryptionTypeConst encryptionType;

    public uSDKDeviceConfigInfoAP(String ssid, int signalLevel, uSDKApEncryptionTypeConst encryptionType) {
        this.ssid = ssid;
        this.signalLevel = signalLevel;
        this.encryptionType = encryptionType;
    }

    public String getSsid() {
        return ssid;
    }

    public int getSignalLevel() {
        return signalLevel;
    }

    public uSDKApEncryptionTypeConst getEncryptionType() {
        return encryptionType;
    }
}
