package com.galdarix.uhome.smart.entity;

import java.util.ArrayList;

/** The app's answer to an operation on a hosted device: result code, resulting values, text. */
public class OpResponse {

    private final int code;

    private final ArrayList<DeviceStatusEntry> entries;

    private final String desc;

    public OpResponse(int code, ArrayList<DeviceStatusEntry> entries, String desc) {
        this.code = code;
        this.entries = entries == null ? new ArrayList<DeviceStatusEntry>() : entries;
        this.desc = desc;
    }

    public int getCode() {
        return code;
    }

    public ArrayList<DeviceStatusEntry> getEntries() {
        return entries;
    }

    public String getDesc() {
        return desc;
    }
}
