package com.galdarix.uhome.control.base.json;

/** One argument of an operation on the wire. */
public class OperArgs {

    private String name;

    private String value;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
