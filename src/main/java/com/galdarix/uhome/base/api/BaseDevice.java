package com.galdarix.uhome.base.api;

/**
 * Root of every device the SDK drives: a device may be the sub-device (type, id) of a parent.
 */
public abstract class BaseDevice {

    private BaseDevice parentDevice;

    private int subType = -1;

    private int subId = -1;

    public void setParentDevice(BaseDevice parent, int type, int id) {
        this.parentDevice = parent;
        this.subType = type;
        this.subId = id;
    }

    public BaseDevice getParentDevice() {
        return parentDevice;
    }

    public int getParentSubType() {
        return subType;
    }

    public int getParentSubId() {
        return subId;
    }
}
