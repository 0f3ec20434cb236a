/*
 * Runs MQTTPGPlugin's actions through PluginHost against a mosquitto broker on loopback, with a
 * second Paho client named cloud acting as the server side. Page callbacks are flattened into one
 * queue of "id OK|ERROR keep|done message" lines, and whatever cloud receives goes into a second
 * queue. connectMQTTService keeps its callback id c1 open: the connect status and every later
 * message from the get topic arrive under c1. getMQTTStatus answers once, under its own id.
 */
package io.dcloud.plugin;

import static org.junit.Assert.assertEquals;


import devicehost.Device;
import devicehost.Mosquitto;
import devicehost.PluginHost;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import io.dcloud.common.util.JSUtil;

/** MQTTPGPlugin as the page calls it, against mosquitto on 127.0.0.1 (the IoT broker). */
@RunWith(RobolectricTestRunner.class)
public class MQTTPGPluginTest {
    /**
     * Status 1 means the connection succeeded, and keep means c1 stays open for later events.
     */
    private static final String CONNECTED = "c1 OK keep {\"status\":1,\"usetype\":\"connect\",\"calltype\":\"osCallBack\"}";

    private final BlockingQueue<String> page = new LinkedBlockingQueue<>();
    private final BlockingQueue<String> cloudReceived = new LinkedBlockingQueue<>();
    private Mosquitto broker;
    private PluginHost host;
    private MqttClient cloud;

    @Before
    public void setUp() throws Exception {
        Device device = new Device();
        JSUtil.setPage((webview, id, status, keep, message) ->
                page.add(id + " " + (status == JSUtil.OK ? "OK" : "ERROR") + " " + (keep ? "keep" : "done") + " " + message));
        // A new broker is started for each test, and its port is read back for both clients.
        broker = new Mosquitto().start();
        host = new PluginHost(device.app, () -> null);
        cloud = new MqttClient("tcp://127.0.0.1:" + broker.getPort(), "cloud", new MemoryPersistence());
        cloud.connect();
    }

    @After
    public void tearDown() throws Throwable {
        // Closes the plugin's session first. cloud is disconnected only if it is still connected,
        // because the broker-down test has already disconnected it.
        call("disConnectMQTT", "[]");
        if (cloud.isConnected()) {
            cloud.disconnect();
        }
        broker.stop();
        JSUtil.setPage(null);
    }

    private void call(String action, String args) throws Throwable {
        host.exec("MQTTPGPlugin", action, new JSONArray(args));
    }

    private void connect() throws Throwable {
        // The arguments after the callback id name the device lamp1 and the product a1loopback,
        // matching the /a1loopback/lamp1/get and /update topics used below.
        call("connectMQTTService", "[\"c1\",\"lamp1\",\"a1loopback\",\"s3cret\"]");
    }

    private static String next(BlockingQueue<String> queue) throws InterruptedException {
        return queue.poll(10, TimeUnit.SECONDS);
    }

    @Test
    public void connectReportsStatus1() throws Throwable {
        connect();
        assertEquals(CONNECTED, next(page));
    }

    @Test
    public void connectToABrokerThatIsDownReportsStatus0() throws Throwable {
        cloud.disconnect();
        broker.stop();
        connect();
        // With the broker stopped, the connect still answers OK, but with status 0.
        assertEquals("c1 OK keep {\"status\":0,\"usetype\":\"connect\",\"calltype\":\"osCallBack\"}", next(page));
    }

    @Test
    public void messagesOnTheGetTopicReachThePageAsJsonOrAsText() throws Throwable {
        // retained, so it arrives as soon as the plugin has subscribed
        cloud.publish("/a1loopback/lamp1/get", "{\"power\":\"on\"}".getBytes(StandardCharsets.UTF_8), 1, true);
        connect();
        assertEquals(CONNECTED, next(page));
        // A JSON payload reaches the page as an object under data, while the plain-text message
        // that follows arrives as a string.
        assertEquals("c1 OK keep {\"calltype\":\"serverCallBack\",\"data\":{\"power\":\"on\"}}", next(page));
        cloud.publish("/a1loopback/lamp1/get", "power on".getBytes(StandardCharsets.UTF_8), 1, false);
        assertEquals("c1 OK keep {\"calltype\":\"serverCallBack\",\"data\":\"power on\"}", next(page));
    }

    @Test
    public void publishMessageGoesToTheUpdateTopic() throws Throwable {
        // Subscribes before the plugin connects, so nothing the plugin publishes afterwards is
        // missed.
        cloud.subscribe("/a1loopback/lamp1/update", (topic, message) -> cloudReceived.add(new String(message.getPayload(), StandardCharsets.UTF_8)));
        connect();
        assertEquals(CONNECTED, next(page));
        call("publishMessage", "[\"{\\\"power\\\":\\\"off\\\"}\"]");
        assertEquals("c1 OK keep {\"status\":1,\"usetype\":\"publish \",\"calltype\":\"osCallBack\"}", next(page));
        // The payload reaches the update topic exactly as the page passed it.
        assertEquals("{\"power\":\"off\"}", next(cloudReceived));
    }

    @Test
    public void getMQTTStatusAnswersClosedOrConnected() throws Throwable {
        call("getMQTTStatus", "[\"s1\"]");
        // Before any connect the status is closed, and this callback is done rather than kept.
        assertEquals("s1 OK done {\"status\":\"MQTTSessionStatusClosed\"}", next(page));
        connect();
        assertEquals(CONNECTED, next(page));
        call("getMQTTStatus", "[\"s2\"]");
        assertEquals("s2 OK done {\"status\":\"MQTTSessionStatusConnected\"}", next(page));
    }

    @Test
    public void disConnectMQTTCloses() throws Throwable {
        connect();
        assertEquals(CONNECTED, next(page));
        call("disConnectMQTT", "[]");
        call("getMQTTStatus", "[\"s1\"]");
        // After disConnectMQTT the status reads closed again.
        assertEquals("s1 OK done {\"status\":\"MQTTSessionStatusClosed\"}", next(page));
    }
}
