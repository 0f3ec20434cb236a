package com.galdarix.uhome.smart.entity;

/** The app's answer to a read of a hosted device's attribute: result code, value, value type. */
public class ReadResponse {

    private final int code;

    private final String value;

    private final int type;

    public ReadResponse(int code, String value, int type) {
        this.code = code;
        this.value = value;
        this.type = type;
    }

    public int getCode() {
        return code;
    }

    public String getValue() {
        return value;
    }

    public int getType() {
        return type;
    }
}
