/*
 * Wraps one Paho asynchronous client at a time. connect replaces any existing client, and
 * subscribe and publish go to whichever client is current, so they need a connect that has
 * finished. Every result, success or error, reaches the caller's Callback through listener and
 * fail, and both accept a null callback.
 */
package com.cysatro.smartsocket.mqtt;

import android.content.Context;
import android.util.Log;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.nio.charset.StandardCharsets;

/**
 * IMqttAdmin on Paho's asynchronous client. Subscribes at QoS 1; publishes at QoS 0, since the
 * delivery token of a QoS 1 message has no message left by deliveryComplete, which MQTTPGPlugin
 * logs.
 */
class MqttAdmin implements IMqttAdmin {
    private static final String TAG = "MqttAdmin";
    private static final int SUBSCRIBE_QOS = 1;
    private static final int PUBLISH_QOS = 0;
    private static final int KEEP_ALIVE = 60;

    private MqttAsyncClient client;

    @Override
    public void connect(Context context, String uri, String clientId, String username, String password,
                        Callback<Void> callback, MqttCallback mqttCallback) {
        try {
            if (client != null) {
                // The earlier client is released asynchronously while the new one is being built,
                // so the two can briefly overlap.
                release(client);
            }
            // In-memory persistence plus a clean session carry no pending messages or
            // subscriptions from one connection to the next, so topics must be subscribed again
            // after each connect.
            client = new MqttAsyncClient(uri, clientId, new MemoryPersistence());
            client.setCallback(mqttCallback);
            MqttConnectOptions options = new MqttConnectOptions();
            options.setUserName(username);
            options.setPassword(password.toCharArray());
            options.setCleanSession(true);
            options.setKeepAliveInterval(KEEP_ALIVE);
            // Returns at once, and the outcome arrives later on the listener. Failures thrown
            // right away, such as a malformed URI, land in the catch below.
            client.connect(options, null, listener(callback));
        } catch (MqttException | IllegalArgumentException e) {
            Log.d(TAG, "connect " + uri + ": " + e);
            fail(callback, e);
        }
    }

    @Override
    public void subscribe(String topic, Callback<Void> callback) {
        try {
            client.subscribe(topic, SUBSCRIBE_QOS, null, listener(callback));
        } catch (MqttException | RuntimeException e) {
            fail(callback, e);
        }
    }

    @Override
    public void publish(String topic, String content, Callback<Void> callback) {
        try {
            client.publish(topic, content.getBytes(StandardCharsets.UTF_8), PUBLISH_QOS, false, null, listener(callback));
        } catch (MqttException | RuntimeException e) {
            fail(callback, e);
        }
    }

    @Override
    public boolean isConnected() {
        return client != null && client.isConnected();
    }

    @Override
    public void disconnect() {
        if (client == null) {
            return;
        }
        release(client);
    }

    private static void release(final MqttAsyncClient old) {
        try {
            // Either outcome of the disconnect closes the client. Paho accepts close only on a
            // disconnected client, so the close has to wait for the disconnect.
            old.disconnect(null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken token) {
                    close(old);
                }

                @Override
                public void onFailure(IMqttToken token, Throwable e) {
                    close(old);
                }
            });
        } catch (MqttException e) {
            Log.d(TAG, "disconnect: " + e);
            close(old);
        }
    }

    private static void close(MqttAsyncClient old) {
        try {
            old.close();
        } catch (MqttException e) {
            Log.d(TAG, "close: " + e);
        }
    }

    private static IMqttActionListener listener(final Callback<Void> callback) {
        return new IMqttActionListener() {
            @Override
            public void onSuccess(IMqttToken token) {
                if (callback != null) {
                    callback.onSuccess(null);
                }
            }

            @Override
            public void onFailure(IMqttToken token, Throwable e) {
                fail(callback, e);
            }
        };
    }

    private static void fail(Callback<Void> callback, Throwable e) {
        if (callback != null) {
            // The error arrives as its toString text, that is, the exception class and its
            // message.
            callback.onFailure(String.valueOf(e));
        }
    }
}
