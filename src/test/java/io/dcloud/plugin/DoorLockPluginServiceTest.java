package io.dcloud.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import devicehost.Device;
import devicehost.PluginHost;
import devicehost.Uhome;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import io.dcloud.common.util.JSUtil;

/** The door-lock jobs of the page, called as the bridge calls them, with the uHome stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class DoorLockPluginServiceTest {
    private final Map<String, String> callbacks = new HashMap<>();
    private final Map<String, String> sms = new HashMap<>();
    private Device device;
    private PluginHost host;
    private Uhome uhome;
    private int ids;

    @Before
    public void setUp() throws Exception {
        ShadowLog.stream = System.out;
        device = new Device();
        JSUtil.setPage((webview, id, status, keep, message) -> {
            synchronized (callbacks) {
                callbacks.put(id, message);
            }
        });
        uhome = Uhome.start(device.app, (mobile, code) -> {
            synchronized (sms) {
                sms.put(mobile, code);
            }
        });
        host = new PluginHost(device.app, () -> null);
    }

    @After
    public void tearDown() throws Throwable {
        call("stopDoorService");
        uhome.stop();
    }

    @Test
    public void startDoorService() throws Throwable {
        assertEquals(0, call("startDoorService").getInt("result"));
    }

    private JSONObject call(String action, String... args) throws Throwable {
        String id = "cb" + (++ids);
        JSONArray array = new JSONArray().put(id);
        for (String a : args) {
            array.put(a);
        }
        host.exec("DoorLockPluginService", action, array);
        waitFor(() -> {
            synchronized (callbacks) {
                return callbacks.containsKey(id);
            }
        });
        synchronized (callbacks) {
            return new JSONObject(callbacks.get(id));
        }
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }
}
