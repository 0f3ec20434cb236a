/*
 * Robolectric tests of ScodePGPlugin. openScode starts PluginCaptureActivity, and the test builds
 * that screen from the intent the application recorded. DeviceCamera then feeds the screen barcode
 * pictures made with ZXing. Every reply the plugin sends to the page is turned into one line, "id
 * status keep message", in a blocking queue, and nextReply advances the main looper until a line
 * arrives. tearDown destroys whichever screen was opened last.
 */
package io.dcloud.zxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.cyvevio.client.view.activity.SDK_WebApp;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import devicehost.Device;
import devicehost.DeviceCamera;
import devicehost.PluginHost;
import devicehost.Screens;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.awt.image.BufferedImage;
import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import io.dcloud.common.util.JSUtil;

@RunWith(RobolectricTestRunner.class)
public class ScodePGPluginTest {
    /**
     * A blocking queue lets nextReply wait briefly for a reply that may be added off the test
     * thread.
     */
    private final BlockingQueue<String> replies = new LinkedBlockingQueue<>();
    private Device device;
    private PluginHost host;
    /**
     * Set by openScanScreen to the most recent screen, so tearDown can take it through pause, stop
     * and destroy.
     */
    private ActivityController<PluginCaptureActivity> screen;

    @Before
    public void setUp() throws Exception {
        device = new Device();
        // For example, callback id scan1 with status OK, keep false and message "robot-42" (a
        // JSON-quoted string) becomes scan1 OK false "robot-42".
        JSUtil.setPage((webview, id, status, keep, message) ->
                replies.add(id + " " + (status == JSUtil.OK ? "OK" : "ERROR") + " " + keep + " " + message));
        // A real launcher activity is handed to the host so the plugin has an activity to start
        // the scan screen from.
        final Activity launcher = Robolectric.buildActivity(SDK_WebApp.class).setup().get();
        host = new PluginHost(device.app, () -> launcher);
    }

    @After
    public void tearDown() {
        if (screen != null) {
            screen.pause().stop().destroy();
        }
    }

    @Test
    public void openScodeAnswersTheTextOfTheQrCodeInFrontOfTheCamera() throws Throwable {
        openScanScreen();
        DeviceCamera.show(picture("cd=0000ABC123&id=robot-42", BarcodeFormat.QR_CODE));
        assertEquals("scan1 OK false \"cd=0000ABC123&id=robot-42\"", nextReply());
    }

    @Test
    public void scanScreenReadsQrCodesOnly() throws Throwable {
        openScanScreen();
        DeviceCamera.show(picture("CODE128-robot-42", BarcodeFormat.CODE_128));
        // The reply asserted next is the QR text, so the Code 128 frame decoded here must have
        // sent nothing: nextReply returns the first reply in the queue.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // one frame of it goes to the decoder
        DeviceCamera.show(picture("robot-42", BarcodeFormat.QR_CODE));
        assertEquals("scan1 OK false \"robot-42\"", nextReply());
    }

    @Test
    public void closeScodeClosesTheScanScreen() throws Throwable {
        Activity screen = openScanScreen();
        host.exec("ScodePGPlugin", "closeScode", new JSONArray());
        // isFinishing turns true once finish() has been called, even before the activity is
        // destroyed.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void scanScreenOpenedAgainRightAfterClosingAnswersTheScan() throws Throwable {
        openScanScreen();
        ActivityController<PluginCaptureActivity> closed = screen;
        host.exec("ScodePGPlugin", "closeScode", new JSONArray());
        // The old screen is paused before the new one opens, then stopped and destroyed after, in
        // the order Android uses when one activity replaces another.
        closed.pause();
        openScanScreen();
        closed.stop().destroy(); // the old screen goes after the new one is up
        DeviceCamera.show(picture("robot-42", BarcodeFormat.QR_CODE));
        assertEquals("scan1 OK false \"robot-42\"", nextReply());
    }

    private Activity openScanScreen() throws Throwable {
        // The single argument is the callback id that every reply for this scan carries.
        host.exec("ScodePGPlugin", "openScode", new JSONArray("[\"scan1\"]"));
        Intent started = shadowOf(device.app).getNextStartedActivity();
        assertEquals(PluginCaptureActivity.class.getName(), started.getComponent().getClassName());
        // setup() runs create, start and resume with the started intent, so the screen sees the
        // extras the plugin put in it.
        screen = Robolectric.buildActivity(PluginCaptureActivity.class, started).setup();
        Screens.createSurfaces(screen.get().getWindow().getDecorView());
        return screen.get();
    }

    /** Lets the camera run until the page gets a reply. */
    private String nextReply() throws InterruptedException {
        // A wall-clock limit of 10 seconds: if no reply comes, null is returned and the
        // assertEquals fails instead of hanging.
        long until = System.currentTimeMillis() + 10000;
        String reply = null;
        while (reply == null && System.currentTimeMillis() < until) {
            // Each round moves the main looper 100 ms of simulated time, then waits up to 20 ms of
            // real time for a reply.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            reply = replies.poll(20, TimeUnit.MILLISECONDS);
        }
        return reply;
    }

    static BufferedImage picture(String text, BarcodeFormat format) throws Exception {
        // QR codes are asked for at 300 by 300. One-dimensional formats such as Code 128 only need
        // a strip, so they get 300 by 100.
        BitMatrix matrix = new MultiFormatWriter().encode(text, format, 300, format == BarcodeFormat.QR_CODE ? 300 : 100);
        BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                // A set module becomes black (0) and an unset one white (0xffffff), giving a plain
                // RGB picture the camera can show.
                image.setRGB(x, y, matrix.get(x, y) ? 0 : 0xffffff);
            }
        }
        return image;
    }
}
