/*
 * Connection states, each carrying a string code and readable text; a device starts as
 * STATUS_UNCONNECT, and isConnectable accepts only CONNECTED and READY, while kernel messages name
 * these constants.
 */
package com.galdarix.uhome.control.base.api;

/** Connection state of one transport to a device. */
public enum DeviceStatus {
    STATUS_UNCONNECT("0", "not connected"),
    STATUS_OFFLINE("1", "offline"),
    STATUS_CONNECTING("2", "connecting"),
    STATUS_CONNECTED("3", "connected"),
    STATUS_READY("4", "connected, attributes read");

    private final String value;

    private final String description;

    DeviceStatus(String value, String description) {
        this.value = value;
        this.description = description;
    }

    public String getValue() {
        return value;
    }

    public String getDescription() {
        return description;
    }
}
