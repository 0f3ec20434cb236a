package com.cysatro.smartsocket.mqtt;

public class MqttAdminFactory {
    /** A new admin, with its own connection, on each call. */
    public static IMqttAdmin createMqttAdmin() {
        return new MqttAdmin();
    }
}
