/*
 * Immutable name and value pair; toString joins them with "=", so ("mode", "cool") prints
 * mode=cool.
 */
package com.galdarix.uhome.smart.entity;

/** One attribute of a hosted device and its value. */
public class DeviceStatusEntry {

    private final String name;

    private final String value;

    public DeviceStatusEntry(String name, String value) {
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
