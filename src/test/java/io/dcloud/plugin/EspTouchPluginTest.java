package io.dcloud.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import devicehost.Device;
import devicehost.EspDevice;
import devicehost.PluginHost;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import io.dcloud.common.util.JSUtil;

/** EspTouchPlugin as the page calls it, with an ESP device waiting for smart-config on loopback. */
@RunWith(RobolectricTestRunner.class)
public class EspTouchPluginTest {
    private final BlockingQueue<String> page = new LinkedBlockingQueue<>();
    private EspDevice esp;
    private PluginHost host;

    @Before
    public void setUp() throws Exception {
        Device device = new Device();
        // Each reply is flattened so that its status, keep flag and message fit in one string
        // assertion.
        JSUtil.setPage((webview, id, status, keep, message) ->
                page.add(id + " " + (status == JSUtil.OK ? "OK" : "ERROR") + " " + (keep ? "keep" : "done") + " " + message));
        esp = new EspDevice(Device.SSID, Device.WIFI_PASSWORD).start(0);
        host = new PluginHost(device.app, () -> null);
    }

    @After
    public void tearDown() {
        esp.stop();
        // Clears the page hook so replies after this test do not land in this queue.
        JSUtil.setPage(null);
    }

    private void call(String action, String args) throws Throwable {
        host.exec("EspTouchPlugin", action, new JSONArray(args));
    }

    private String next() throws InterruptedException {
        // Returns null after ten seconds with no reply, and the following equality check then
        // fails.
        return page.poll(10, TimeUnit.SECONDS);
    }

    @Test
    public void resetWifiWithMethodGivesTheDeviceAddressAndMac() throws Throwable {
        call("resetWifiWithMethod", "[\"e1\",\"" + Device.SSID + "\",\"" + Device.WIFI_PASSWORD + "\"]");
        // Success reports status 1 together with the device's address, which here is loopback.
        assertEquals("e1 OK done {\"ip\":\"127.0.0.1\",\"mac\":\"18fe34123456\",\"status\":1}", next());
    }

    @Test
    public void resetWifiWithMethodGivesStatus0WhenNoDeviceAnswers() throws Throwable {
        // With the device stopped nothing answers. The reply is still OK, but it carries status 0
        // and no ip or mac.
        esp.stop();
        call("resetWifiWithMethod", "[\"e1\",\"" + Device.SSID + "\",\"" + Device.WIFI_PASSWORD + "\"]");
        assertEquals("e1 OK done {\"status\":0}", next());
    }

    @Test
    public void interruptTaskStopsARunningConfiguration() throws Throwable {
        // a password the device can't join with: it stays silent and the configuration keeps going
        call("resetWifiWithMethod", "[\"e1\",\"" + Device.SSID + "\",\"wrong\"]");
        long until = System.currentTimeMillis() + 10000;
        // Waits up to ten seconds for the device to receive any packets, which shows the run is
        // under way before it is interrupted.
        while (esp.getReceived() == 0 && System.currentTimeMillis() < until) {
            Thread.sleep(10);
        }
        assertTrue(esp.getReceived() > 0);
        // No reply has come yet, so the configuration is still running.
        assertEquals(0, page.size());
        call("interruptTask", "[]");
        // The interrupt ends the first call's callback e1 with status 0.
        assertEquals("e1 OK done {\"status\":0}", next());
    }
}
