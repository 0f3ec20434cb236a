/*
 * Holds one attribute value; ControlDevice keeps these by name and compares the reported text with
 * getValue to decide what changed.
 */
package com.galdarix.uhome.control.base.model;

/** An attribute value a device reported. */
public class Attribute {

    private String name;

    private String value;

    public Attribute(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Attribute)) {
            return false;
        }
        Attribute other = (Attribute) o;
        // String.valueOf lets null fields compare without failing: a null name or value equals
        // another null, and also the text "null".
        return String.valueOf(name).equals(String.valueOf(other.name)) && String.valueOf(value).equals(String.valueOf(other.value));
    }

    @Override
    public int hashCode() {
        // Hashes the same strings equals compares, so equal attributes always give equal hashes.
        return String.valueOf(name).hashCode() * 31 + String.valueOf(value).hashCode();
    }

    @Override
    public String toString() {
        return name + "=" + value;
    }
}
