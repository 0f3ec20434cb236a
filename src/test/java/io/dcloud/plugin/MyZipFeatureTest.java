/*
 * Drives the Zip plugin's compress and compressImage actions through PluginHost.exec as the page
 * bridge would, and checks the one reply each sends. setUp turns every JSUtil callback into an "id
 * OK|ERROR message" string in a blocking queue, so a test can wait for a reply that arrives on
 * another thread. Files written under the app's doc folder are what the "_doc/..." paths in the
 * arguments point at.
 */
package io.dcloud.plugin;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.cyvevio.client.view.activity.SDK_WebApp;

import devicehost.Device;
import devicehost.PluginHost;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import io.dcloud.common.util.JSUtil;

@RunWith(RobolectricTestRunner.class)
public class MyZipFeatureTest {
    /**
     * A blocking queue lets poll wait up to ten seconds; on timeout it returns null, which then
     * fails assertEquals.
     */
    private final BlockingQueue<String> replies = new LinkedBlockingQueue<>();
    private PluginHost host;
    private File doc;

    @Before
    public void setUp() throws Exception {
        Device device = new Device();
        JSUtil.setPage((webview, id, status, keep, message) ->
                replies.add(id + " " + (status == JSUtil.OK ? "OK" : "ERROR") + " " + message));
        final Activity launcher = Robolectric.buildActivity(SDK_WebApp.class).setup().get();
        host = new PluginHost(device.app, () -> launcher);
        doc = new File(device.app.getFilesDir(), "doc");
    }

    @Test
    public void compressGoesToTheZipFeature() throws Throwable {
        write("src/a.txt", "hello");
        host.exec("Zip", "compress", new JSONArray("[\"_doc/src\",\"_doc/out/src.zip\",\"z1\"]"));
        assertEquals("z1 OK \"\"", replies.poll(10, TimeUnit.SECONDS));
    }

    @Test
    public void compressImageFailuresAnswerTheErrorCallback() throws Throwable {
        // compressImage takes its options as a JSON string in the first slot and the callback id
        // second; none.png was never written, so the error callback answers with code -1.
        host.exec("Zip", "compressImage", new JSONArray().put("{\"src\":\"_doc/none.png\",\"dst\":\"_doc/x.jpg\"}").put("z4"));
        assertEquals("z4 ERROR {\"code\":-1,\"message\":\"\"}", replies.poll(10, TimeUnit.SECONDS));
    }

    private void write(String path, String text) throws Exception {
        File file = new File(doc, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }
}
