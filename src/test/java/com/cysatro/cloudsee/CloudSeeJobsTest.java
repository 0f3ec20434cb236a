package com.cysatro.cloudsee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.common.util.util.SharedUtil;
import com.cysatro.cloudsee.activity.CloudVideoActivity;
import com.cysatro.cloudsee.activity.CustomCaptureActivity;
import com.cysatro.cloudsee.activity.MainActivity;
import com.cysatro.cloudsee.activity.RemoteListActivity;
import com.cysatro.cloudsee.activity.RemotePlayActivity;
import com.cysatro.cloudsee.bean.DeviceBean;
import com.jovision.AppConsts;
import com.jovision.SovUtil;
import com.jovision.StandInCamera;

import devicehost.CloudSeeServer;
import devicehost.Device;
import devicehost.DeviceCamera;
import devicehost.PluginHost;
import devicehost.Screens;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

/** The CloudSee jobs, from the page call through the real screens, on the stand-in server and cameras. */
@RunWith(RobolectricTestRunner.class)
public class CloudSeeJobsTest {
    /**
     * The phone number stored at setup; only cameras the server has bound to it should be listed.
     */
    static final String PHONE = "13800000001";

    Device device;
    CloudSeeServer server;

    @Before
    public void setUp() throws Exception {
        device = new Device();
        server = CloudSeeServer.shared();
        // The server is shared across tests, so bindings and cameras left by an earlier test are
        // cleared first.
        server.clear();
        StandInCamera.reset();
        // The REST calls run with this stored token; with an empty token the API reports that it
        // is not signed in.
        SharedUtil.writeData(device.app, "token", "t1");
        SharedUtil.writeData(device.app, "phone", PHONE);
    }

    /** Runs the main thread until the condition holds (replies come from the server's thread). */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // The ten-second deadline is measured in wall time, not looper time.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Runs whatever the server's thread has posted to the main thread before testing the
            // condition.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(10);
        }
    }

    static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static String texts(Activity activity, String id) {
        RecyclerView recycler;
        try {
            // Until the list is laid out there is no recycler and find throws; returning an empty
            // string lets waitFor keep polling.
            recycler = (RecyclerView) Screens.find(activity, "recycler");
        } catch (IllegalArgumentException notYet) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        // The id is looked up by its resource name at run time.
        int textId = activity.getResources().getIdentifier(id, "id", activity.getPackageName());
        // Only the recycler's attached rows are read, each text followed by '|', and rows without
        // the view are skipped; rows Hall and Garden give "Hall|Garden|".
        for (int i = 0; i < recycler.getChildCount(); i++) {
            TextView t = recycler.getChildAt(i).findViewById(textId);
            if (t != null) {
                sb.append(t.getText()).append('|');
            }
        }
        return sb.toString();
    }

    static void click(Activity activity, String id) {
        Screens.tap(Screens.find(activity, id));
        // Idles so that work posted by the tap has run before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sets the text directly, with no key events.
     */
    static void type(Activity activity, String id, String text) {
        ((TextView) Screens.find(activity, id)).setText(text);
    }

    static String lastToast() {
        List<String> toasts = Screens.newToasts();
        // Returns an empty string when no toast is reported, and the latest one otherwise.
        return toasts.isEmpty() ? "" : toasts.get(toasts.size() - 1);
    }

    MainActivity openCloudSee() throws Throwable {
        PluginHost host = new PluginHost(device.app, () -> null);
        // The plugin call starts MainActivity, but Robolectric only records the intent. The test
        // therefore builds the activity from that intent.
        host.exec("CloudSeePlugin", "goToCloudSee", new JSONArray());
        Intent started = shadowOf(device.app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, started).setup().get();
    }

    @Test
    public void goToCloudSeeShowsTheCamerasBoundToThePhone() throws Throwable {
        server.bind(PHONE, "A361000001", "admin", "pass1", "Hall");
        server.bind(PHONE, "A361000002", "admin", "pass2", "Garden");
        // This camera is bound to another phone, so it must not be listed.
        server.bind("13900000000", "A361000003", "admin", "x", "Not mine");

        final MainActivity main = openCloudSee();
        // One row per camera bound to PHONE, in the order the cameras were bound.
        waitFor(() -> texts(main, "txt_name").equals("Hall|Garden|"));
        assertTrue(SovUtil.getYSTNOS().contains("A361000002"));
    }

    @Test
    public void addACameraByNumberNeedsAName() throws Throwable {
        final MainActivity main = openCloudSee();
        click(main, "img_right");
        type(main, "edit_device_no", "A361000001");
        click(main, "btn_net_device");
        type(main, "edit_device_pwd", "pass1");
        // Adding with no alias is refused with a toast, and nothing is bound on the server.
        click(main, "btn_add");
        assertEquals("Please enter a name for the device", lastToast());
        assertEquals(0, server.devices(PHONE).length());

        type(main, "edit_device_alias", "Hall");
        click(main, "btn_add");
        waitFor(() -> texts(main, "txt_name").equals("Hall|"));
        // The typed password is stored, and the account is admin although none was typed.
        assertEquals("pass1", server.devices(PHONE).getJSONObject(0).getString("devicePwd"));
        assertEquals("admin", server.devices(PHONE).getJSONObject(0).getString("deviceAccount"));
    }

    @Test
    public void renameThenDeleteACamera() throws Throwable {
        server.bind(PHONE, "A361000001", "admin", "pass1", "Hall");
        final MainActivity main = openCloudSee();
        waitFor(() -> texts(main, "txt_name").equals("Hall|"));
        click(main, "img_edit");
        // A single space counts as no name.
        type(main, "edit_device_alias", " ");
        click(main, "btn_submit");
        assertEquals("Please enter a name for the device", lastToast());
        type(main, "edit_device_alias", "Living room");
        click(main, "btn_submit");
        waitFor(() -> texts(main, "txt_name").equals("Living room|"));
        // Renaming keeps the stored password.
        assertEquals("pass1", server.devices(PHONE).getJSONObject(0).getString("devicePwd"));

        // A long press on the row brings up its delete control.
        Screens.longPress(Screens.find(main, "txt_name"));
        click(main, "img_delete");
        // After deletion both the server binding and the row are gone, and the empty-state text
        // shows.
        waitFor(() -> server.devices(PHONE).length() == 0 && texts(main, "txt_empty").equals("Nothing to show|"));
    }

    @Test
    public void soundWaveSetsUpANewCameraFoundOnTheLan() throws Throwable {
        // A camera not yet on the Wi-Fi, with an empty password; it joins only when the sound wave
        // carries the real Wi-Fi key.
        StandInCamera camera = StandInCamera.addUnconfigured("B200000007", "");
        final MainActivity main = openCloudSee();
        click(main, "img_right");
        click(main, "layout_sonic");
        click(main, "btn_next");
        // The Wi-Fi field is filled with the phone's current network name.
        assertEquals(Device.SSID, ((TextView) Screens.find(main, "edit_wifi")).getText().toString());
        type(main, "edit_pwd", "short");
        click(main, "btn_next");
        // "short" has five characters, under the eight required, so this step is refused.
        assertEquals("The Wi-Fi password must have at least 8 characters", lastToast());
        type(main, "edit_pwd", "longpassword");
        click(main, "btn_next");
        click(main, "btn_send_sonic");
        // 200 ms of looper time lets the sound wave go out; its payload is the SSID and the
        // password, each followed by ';'.
        idleFor(200);
        assertEquals(Device.SSID + ";longpassword;", StandInCamera.lastSoundWave());
        assertFalse(camera.onLan); // not the Wi-Fi's key: it keeps waiting
        click(main, "img_back");
        // Back on the password step, the real Wi-Fi password makes the camera join the LAN on the
        // next sound wave.
        type(main, "edit_pwd", Device.WIFI_PASSWORD);
        click(main, "btn_next");
        click(main, "btn_send_sonic");
        idleFor(200);
        assertTrue(camera.onLan);

        click(main, "btn_next");
        click(main, "confirm");
        // The search result text counts the cameras found, here the one just set up.
        waitFor(() -> ((TextView) Screens.find(main, "txt_tip")).getText().toString().contains(": 1 camera"));
        click(main, "btn_check_device");
        click(main, "txt_name");
        type(main, "edit_device_alias", "Door");
        click(main, "btn_add");
        waitFor(() -> texts(main, "txt_name").equals("Door|"));
        // The camera is bound under its own number.
        assertEquals("B200000007", server.devices(PHONE).getJSONObject(0).getString("deviceId"));
    }

    @Test
    public void searchingTheLanAgainEmptiesTheOpenList() throws Throwable {
        StandInCamera.add("A361000001", "pass1");
        final MainActivity main = openCloudSee();
        click(main, "img_right");
        click(main, "layout_sonic");
        click(main, "btn_next");
        type(main, "edit_pwd", Device.WIFI_PASSWORD);
        click(main, "btn_next");
        click(main, "btn_next");
        click(main, "confirm");
        waitFor(() -> ((TextView) Screens.find(main, "txt_tip")).getText().toString().contains(": 1 camera"));
        click(main, "btn_check_device");
        assertEquals("A361000001|", texts(main, "txt_name"));
        // A minute of looper time runs the search countdown out; tapping it then searches again
        // and empties the list shown so far.
        idleFor(60000);
        click(main, "txt_count_down");
        assertEquals("", texts(main, "txt_name"));
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        // The window's surfaces are created before idling, and 500 ms of looper time lets the
        // screen's start-up and camera connection run.
        Screens.createSurfaces(activity.getWindow().getDecorView());
        idleFor(500);
        return activity;
    }

    CloudVideoActivity openVideo(StandInCamera camera) {
        // Uses the camera's own password, so the connection succeeds.
        Intent intent = new Intent(device.app, CloudVideoActivity.class)
                .putExtra("ARGS", new DeviceBean(camera.ystNo, "admin", camera.password, "Hall"));
        return open(CloudVideoActivity.class, intent);
    }

    @Test
    public void liveVideoQualityRecordSnapshotSoundTalkAndPad() throws Throwable {
        StandInCamera camera = StandInCamera.add("A361000001", "pass1");
        CloudVideoActivity video = openVideo(camera);
        assertTrue(camera.isConnected());
        click(video, "img_video");
        // The quality button moves the camera to stream type 2.
        assertEquals(2, camera.streamType());
        click(video, "img_record");
        idleFor(2000);
        click(video, "img_record");
        click(video, "img_photo");
        // Two seconds of recording and then one snapshot leave exactly one file in each folder.
        assertTrue(new File(AppConsts.VIDEO_PATH).list().length == 1 && new File(AppConsts.CAPTURE_PATH).list().length == 1);
        assertTrue(lastToast().startsWith("Snapshot saved: " + AppConsts.CAPTURE_PATH));
        click(video, "chk_sound");
        click(video, "chk_talk");
        assertTrue(camera.isSoundOn() && camera.isTalking());
        Screens.press(Screens.find(video, "ctl_video"), 50, 10);
        Screens.press(Screens.find(video, "ctl_video"), 90, 50);
        // The two presses on the control pad leave tilt and pan at 10 each.
        assertEquals(10, camera.tilt);
        assertEquals(10, camera.pan);
        click(video, "img_back");
        assertTrue(video.isFinishing());
    }

    @Test
    public void wrongPasswordKeepsTheVideoScreenOffline() throws Throwable {
        // The camera's password differs from the pass1 the screen connects with.
        StandInCamera camera = StandInCamera.add("A361000001", "changed");
        CloudVideoActivity video = open(CloudVideoActivity.class, new Intent(device.app, CloudVideoActivity.class)
                .putExtra("ARGS", new DeviceBean(camera.ystNo, "admin", "pass1", "Hall")));
        assertEquals("Connection failed: wrong user or password", ((TextView) Screens.find(video, "txt_link_state")).getText().toString());
        click(video, "img_right");
        assertEquals("Please wait until the camera is connected", lastToast());
        // Without a connection, no other screen is started.
        assertEquals(null, shadowOf(device.app).getNextStartedActivity());
    }

    @Test
    public void recordingsOfADayDownloadAndPlayback() throws Throwable {
        StandInCamera camera = StandInCamera.add("A361000001", "pass1");
        CloudVideoActivity video = openVideo(camera);
        click(video, "btn_playback");
        RemoteListActivity list = open(RemoteListActivity.class, shadowOf(device.app).getNextStartedActivity());
        // Three recordings for the day, starting at 08:00, 12:30 and 18:45, each prefixed with its
        // date.
        assertTrue(texts(list, "txt_start_time").matches("(\\d{4}-\\d\\d-\\d\\d 08:00:00)\\|.* 12:30:00\\|.* 18:45:00\\|"));

        click(list, "img_download#2");
        idleFor(3000);
        byte[] got = java.nio.file.Files.readAllBytes(new File(AppConsts.DOWNLOAD_PATH).listFiles()[0].toPath());
        // The download holds twelve equal-sized pictures back to back, so its last twelfth decodes
        // on its own as a bitmap 320 pixels wide.
        assertEquals(0, got.length % 12); // the 12 s recording: a picture a second
        assertEquals(320, android.graphics.BitmapFactory.decodeByteArray(got, got.length / 12 * 11, got.length / 12).getWidth());

        click(list, "txt_start_time#2");
        RemotePlayActivity play = open(RemotePlayActivity.class, shadowOf(device.app).getNextStartedActivity());
        android.widget.SeekBar bar = (android.widget.SeekBar) Screens.find(play, "seek_bar");
        // After 3.5 s the player knows the 12-second length. Pausing then holds progress for 3 s,
        // and playing on to the end finishes the screen.
        idleFor(3500);
        assertEquals(12, bar.getMax());
        click(play, "btn_play");
        int paused = bar.getProgress();
        idleFor(3000);
        assertEquals(paused, bar.getProgress());
        click(play, "btn_play");
        idleFor(12000);
        assertTrue(play.isFinishing());
    }

    @Test
    public void scanningACameraLabelFillsInItsNumber() throws Throwable {
        // Encodes a camera number as a 200 by 200 QR code and draws it black on white into an
        // image.
        com.google.zxing.common.BitMatrix code = new com.google.zxing.qrcode.QRCodeWriter()
                .encode("A361000009", com.google.zxing.BarcodeFormat.QR_CODE, 200, 200);
        java.awt.image.BufferedImage label = new java.awt.image.BufferedImage(200, 200, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                label.setRGB(x, y, code.get(x, y) ? 0 : 0xFFFFFF);
            }
        }
        MainActivity main = openCloudSee();
        click(main, "img_right");
        click(main, "img_qr");
        Intent scan = shadowOf(device.app).getNextStartedActivity();
        final CustomCaptureActivity capture = open(CustomCaptureActivity.class, scan);
        DeviceCamera.show(label);
        waitFor(() -> {
            // Each poll also advances 100 ms of looper time, so the capture screen's timed
            // scanning gets to run.
            idleFor(100);
            return capture.isFinishing();
        });
        DeviceCamera.show(null);
        // Robolectric does not deliver the result by itself, so the capture screen's result is
        // handed to MainActivity by hand.
        shadowOf(main).receiveResult(scan, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        idleFor(10);
        assertEquals("A361000009", ((TextView) Screens.find(main, "edit_device_no")).getText().toString());
        // With the number filled in, btn_net_device is shown, just as after typing a number.
        assertEquals(View.VISIBLE, Screens.find(main, "btn_net_device").getVisibility());
    }
}
