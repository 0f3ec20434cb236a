package com.cysatro.smartsocket.mqtt;

import android.content.Context;

import org.eclipse.paho.client.mqttv3.MqttCallback;

/**
 * One MQTT connection: connect, subscribe, publish, state and disconnect. Results come back on
 * the given Callback; connection loss and incoming messages on the MqttCallback.
 */
public interface IMqttAdmin {
    void connect(Context context, String uri, String clientId, String username, String password,
                 Callback<Void> callback, MqttCallback mqttCallback);

    /** callback may be null. */
    void subscribe(String topic, Callback<Void> callback);

    void publish(String topic, String content, Callback<Void> callback);

    boolean isConnected();

    void disconnect();
}
