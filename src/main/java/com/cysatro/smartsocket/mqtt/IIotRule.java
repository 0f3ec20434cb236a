package com.cysatro.smartsocket.mqtt;

/**
 * Connection parameters and topics of one device on the IoT platform.
 */
public interface IIotRule {
    String getMqttUri();

    String getMqttClientId();

    String getMqttUsername();

    String getMqttPassword();

    /** Topic the device subscribes to: messages from the cloud. */
    String getMqttGetTopic();

    /** Topic the device publishes to: messages to the cloud. */
    String getMqttUpdateTopic();
}
