/*
 * Holds one alarm a device reported; ChannelControlDevice builds these from "alarms" events,
 * turning absent fields into "".
 */
package com.galdarix.uhome.control.base.model;

/** An alarm a device raised: its name, value and time. */
public class Alarm {

    private String name;

    private String value;

    private String time;

    public Alarm(String name, String value, String time) {
        this.name = name;
        this.value = value;
        this.time = time;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public String getTime() {
        return time;
    }

    @Override
    public boolean equals(Object o) {
        // Equality goes through toString, so two alarms are equal exactly when name, value and
        // time all match, and hashCode agrees with it.
        return o instanceof Alarm && toString().equals(o.toString());
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    @Override
    public String toString() {
        return "Alarm{" + name + "=" + value + " at " + time + "}";
    }
}
