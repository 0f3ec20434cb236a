package io.dcloud.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.cyvevio.client.view.activity.SDK_WebApp;

import devicehost.Device;
import devicehost.PluginHost;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import io.dcloud.common.util.JSUtil;

@RunWith(RobolectricTestRunner.class)
public class MyZipFeatureTest {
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
    public void compressPacksAFolder() throws Throwable {
        write("src/a.txt", "hello");
        write("src/sub/b.txt", "world");
        host.exec("Zip", "compress", new JSONArray("[\"_doc/src\",\"_doc/out/src.zip\",\"z1\"]"));
        assertEquals("z1 OK \"\"", replies.poll(10, TimeUnit.SECONDS));
        List<String> names = new ArrayList<>();
        try (ZipFile zip = new ZipFile(new File(doc, "out/src.zip"))) {
            for (ZipEntry e : Collections.list(zip.entries())) {
                names.add(e.getName());
            }
        }
        Collections.sort(names);
        assertEquals("[a.txt, sub/, sub/b.txt]", names.toString());
    }

    @Test
    public void decompressUnpacksIntoAFolder() throws Throwable {
        doc.mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(new File(doc, "in.zip")))) {
            out.putNextEntry(new ZipEntry("www/index.html"));
            out.write("<html/>".getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        }
        host.exec("Zip", "decompress", new JSONArray("[\"_doc/in.zip\",\"_doc/unzipped\",\"z2\"]"));
        assertEquals("z2 OK \"\"", replies.poll(10, TimeUnit.SECONDS));
        assertEquals("<html/>", new String(Files.readAllBytes(new File(doc, "unzipped/www/index.html").toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void compressImageScalesThePictureAndTellsItsSize() throws Throwable {
        Bitmap picture = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        doc.mkdirs();
        try (OutputStream out = new FileOutputStream(new File(doc, "big.png"))) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        host.exec("Zip", "compressImage", new JSONArray().put("{\"src\":\"_doc/big.png\",\"dst\":\"_doc/small.jpg\",\"width\":\"50%\",\"quality\":80}").put("z3"));
        String reply = replies.poll(10, TimeUnit.SECONDS);
        assertTrue(reply, reply.startsWith("z3 OK "));
        JSONObject result = new JSONObject(reply.substring("z3 OK ".length()));
        File small = new File(doc, "small.jpg");
        assertEquals(small.getPath(), result.getString("target"));
        assertEquals(100, result.getInt("width"));
        assertEquals(50, result.getInt("height"));
        assertEquals(small.length(), result.getLong("size"));
        assertEquals(100, BitmapFactory.decodeByteArray(Files.readAllBytes(small.toPath()), 0, (int) small.length()).getWidth());
    }

    @Test
    public void compressImageFailuresAnswerTheErrorCallback() throws Throwable {
        host.exec("Zip", "compressImage", new JSONArray().put("{\"src\":\"_doc/none.png\",\"dst\":\"_doc/x.jpg\"}").put("z4"));
        assertEquals("z4 ERROR {\"code\":-1,\"message\":\"\"}", replies.poll(10, TimeUnit.SECONDS));
        host.exec("Zip", "compressImage", new JSONArray().put("{\"dst\":\"_doc/x.jpg\"}").put("z5"));
        assertEquals("without src", "z5 ERROR {\"code\":-1,\"message\":\"\"}", replies.poll(10, TimeUnit.SECONDS));
    }

    private void write(String path, String text) throws Exception {
        File file = new File(doc, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }
}
