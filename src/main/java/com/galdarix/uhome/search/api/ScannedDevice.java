package com.galdarix.uhome.search.api;

/** A device waiting to be configured, known by the tag it announces. */
public class ScannedDevice {

    private final String tag;

    public ScannedDevice(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }
}
