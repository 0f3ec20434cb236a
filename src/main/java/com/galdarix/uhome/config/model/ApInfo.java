package com.galdarix.uhome.config.model;

import java.io.Serializable;

/** A Wi-Fi access point a device in SoftAP mode saw. */
public class ApInfo implements Serializable {

    /** Encryption of an access point; the names are uSDKApEncryptionTypeConst's. */
    public enum EncryptionType {
        NONE, WEP, WPA_PSK, WPA2_PSK, WPA_WPA2_PSK, UNKNOWN
    }

    private String ssid;

    private int signalLevel;

    private EncryptionType encryptionType;

    public ApInfo(String ssid, int signalLevel, EncryptionType encryptionType) {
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

    public EncryptionType getEncryptionType() {
        return encryptionType;
    }
}
