package com.galdarix.uhome.smart.core;

/** The app's answer to a read: also the value. */
public class SmartReadResponse extends SmartBaseResponse {

    private String value;

    public SmartReadResponse(int sn) {
        super(sn);
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
