package com.galdarix.uhome.base.api;

/**
 * Extra data a device is asked to put into its bind information (a bind key and an app tag).
 */
public class BindExtraInfo {

    private String bindKey;

    private String extra;

    public String getBindKey() {
        return bindKey;
    }

    public void setBindKey(String bindKey) {
        this.bindKey = bindKey;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
