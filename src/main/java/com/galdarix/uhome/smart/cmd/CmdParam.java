package com.galdarix.uhome.smart.cmd;

/** One name/value argument of a command the server hands on. */
public class CmdParam {

    private final String name;

    private final String value;

    public CmdParam(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
