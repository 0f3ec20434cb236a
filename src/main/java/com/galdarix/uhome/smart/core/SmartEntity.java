/*
 * Immutable key/value pair; toString joins them with "=", so key mode and value auto give
 * "mode=auto", and a null prints as "null".
 */
package com.galdarix.uhome.smart.core;

/** A key/value pair of the smart protocol. */
public class SmartEntity {

    private final String key;

    private final String value;

    public SmartEntity(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return key + "=" + value;
    }
}
