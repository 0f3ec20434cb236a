package com.galdarix.uhome.smart.entity;

/** The app's answer to a write to a hosted device: result code and the value now set. */
public class WriteResponse {

    private final int code;

    private final String value;

    public WriteResponse(int code, String value) {
        this.code = code;
        this.value = value;
    }

    public int getCode() {
        return code;
    }

    public String getValue() {
        return value;
    }
}
