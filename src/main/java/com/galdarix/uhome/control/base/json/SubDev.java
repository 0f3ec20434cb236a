package com.galdarix.uhome.control.base.json;

import java.util.ArrayList;

/** Address of sub-devices in a request: a sub-device type and the ids of that type. */
public class SubDev {

    private int type;

    private ArrayList<Integer> ids;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public ArrayList<Integer> getIds() {
        return ids;
    }

    public void setIds(ArrayList<Integer> ids) {
        this.ids = ids;
    }

    @Override
    public String toString() {
        return "SubDev{type=" + type + ", ids=" + ids + "}";
    }
}
