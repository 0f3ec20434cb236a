package com.galdarix.uhome.account.model;

/** A device bound with its security key. */
public class UacDeviceSafe extends UacDevice {

    private String key;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
