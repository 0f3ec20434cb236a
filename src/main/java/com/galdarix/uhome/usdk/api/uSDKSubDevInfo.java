package com.galdarix.uhome.usdk.api;

import java.util.ArrayList;

/** Address of sub-devices: a sub-device type and the ids of that type. */
public class uSDKSubDevInfo {

    private final int type;

    private final ArrayList<Integer> ids;

    public uSDKSubDevInfo(int type, ArrayList<Integer> ids) {
        this.type = type;
        this.ids = ids;
    }

    public int getType() {
        return type;
    }

    public ArrayList<Integer> getIds() {
        return ids;
    }
}
