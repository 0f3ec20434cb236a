package com.galdarix.uhome.control.base.api;

/** One name/value pair: an attribute of a device or an argument of an operation. */
public class DeviceAttribute {

    private String name;

    private String value;

    public DeviceAttribute(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return name + "=" + value;
    }
}
