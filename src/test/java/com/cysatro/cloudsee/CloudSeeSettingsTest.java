/*
 * Drives the CloudSee camera settings screen under Robolectric against a StandInCamera and the
 * shared CloudSeeServer, and checks that taps on its rows change the camera's fields and the
 * server's device list. setUp resets both shared stores, saves a token and phone with SharedUtil,
 * binds and adds camera A361000001, and connects window 0 through JniUtil. Only then does it open
 * SettingActivity with that window and a matching DeviceBean. Each test clicks ids such as
 * txt_name#1 as CloudSeeJobsTest resolves them, reads row values through value, and checks camera
 * or server state.
 */
package com.cysatro.cloudsee;

import static com.cysatro.cloudsee.CloudSeeJobsTest.click;
import static com.cysatro.cloudsee.CloudSeeJobsTest.idleFor;
import static com.cysatro.cloudsee.CloudSeeJobsTest.lastToast;
import static com.cysatro.cloudsee.CloudSeeJobsTest.texts;
import static com.cysatro.cloudsee.CloudSeeJobsTest.type;
import static com.cysatro.cloudsee.CloudSeeJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.common.util.util.SharedUtil;
import com.cysatro.cloudsee.activity.MainActivity;
import com.cysatro.cloudsee.activity.SettingActivity;
import com.cysatro.cloudsee.bean.DeviceBean;
import com.jovision.JniUtil;
import com.jovision.StandInCamera;

import devicehost.CloudSeeServer;
import devicehost.Device;
import devicehost.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The settings screens of a connected camera (window 0), on the stand-in camera and server. */
@RunWith(RobolectricTestRunner.class)
public class CloudSeeSettingsTest {
    Device device;
    CloudSeeServer server;
    StandInCamera camera;
    SettingActivity settings;

    @Before
    public void setUp() throws Exception {
        device = new Device();
        server = CloudSeeServer.shared();
        // The server is one shared instance, so clearing it keeps binds and devices from earlier
        // tests out of this one; StandInCamera.reset does the same for cameras.
        server.clear();
        StandInCamera.reset();
        SharedUtil.writeData(device.app, "token", "t1");
        SharedUtil.writeData(device.app, "phone", CloudSeeJobsTest.PHONE);
        // The serial, user and password here match the camera added next, the connect call and the
        // DeviceBean extra, so all four refer to one device.
        server.bind(CloudSeeJobsTest.PHONE, "A361000001", "admin", "pass1", "Hall");
        camera = StandInCamera.add("A361000001", "pass1");
        JniUtil.connect(0, "A361000001", "admin", "pass1", null);
        // Gives the connection on window 0 time to settle before SettingActivity opens with ARGS
        // 0, the same window.
        idleFor(500);
        settings = CloudSeeJobsTest.open(SettingActivity.class, new Intent(device.app, SettingActivity.class)
                .putExtra("ARGS", 0).putExtra("device", new DeviceBean("A361000001", "admin", "pass1", "Hall")));
        // Confirms that the connection reached the camera before any test starts: the camera's
        // timeSynced is set by the time the screen is open.
        assertTrue(camera.timeSynced);
    }

    /**
     * texts separates the txt_value texts with '|', and each one is followed by a separator, as
     * the device info check shows. For "H411|V2.0.1|", row 1 gives "V2.0.1". split drops trailing
     * empty pieces, so row 2 there would throw ArrayIndexOutOfBoundsException. Rows are counted on
     * whatever page the last click opened.
     */
    String value(int row) {
        return texts(settings, "txt_value").split("\\|")[row];
    }

    @Test
    public void alarmSwitchesSensitivityAndTimeWindow() throws Exception {
        // Opens the alarm page; its first value row holds the time window text before anything is
        // changed.
        click(settings, "txt_name#1");
        assertEquals("全天", value(0));
        // Each switch tap is expected to write 1 to its camera field: the first to mdEnable, the
        // second to alarmSound.
        click(settings, "btn_switch#1");
        click(settings, "btn_switch#2");
        assertEquals(1, camera.mdEnable);
        assertEquals(1, camera.alarmSound);
        click(settings, "txt_name#3");
        // The sensitivity dialog takes typed text; confirming sends 80 to the camera as a number,
        // and the row shows it again as text.
        type(settings, "txt_val", "80");
        click(settings, "confirm");
        assertEquals(80, camera.mdSensitivity);
        assertEquals("80", value(2));

        // Reopening the time-window row: the switch there allows a custom window, and saving sends
        // start and end joined with '-'.
        click(settings, "txt_name#1");
        click(settings, "btn_switch");
        type(settings, "txt_start_time", "08:30:00");
        type(settings, "txt_end_time", "20:00:00");
        click(settings, "btn_save");
        assertEquals("08:30:00-20:00:00", camera.alarmTime);
        assertEquals("08:30:00-20:00:00", value(0));
    }

    @Test
    public void storageFormatsOnlyWhenRecordingIsStopped() throws Exception {
        click(settings, "txt_name#3");
        assertEquals("1.18GB/29.72GB,已使用3.98%", value(2));
        // Formatting is refused while recording runs; the toast appears and all six recordings
        // stay on the camera.
        click(settings, "btn_format");
        assertEquals("格式化SD卡之前必须先停止录像才可以", lastToast());
        assertEquals(6, camera.recordings.size());
        click(settings, "txt_name#4");
        // Choosing stop on the record-mode page sets recordType to 0, after which the format
        // succeeds and empties the recordings list.
        click(settings, "rb_stop");
        click(settings, "confirm");
        assertEquals(0, camera.recordType);
        click(settings, "btn_format");
        assertEquals("格式化成功！", lastToast());
        assertEquals(0, camera.recordings.size());
        assertEquals("Stop recording", value(3));
    }

    @Test
    public void deviceInfoUpgradesTheFirmwareAndFlipTurnsThePicture() throws Exception {
        click(settings, "txt_name#4");
        assertEquals("H411|V2.0.1|", texts(settings, "txt_value"));
        // The upgrade runs while the test idles for 10 s; by then the camera reports
        // LATEST_VERSION and txt_msg shows the burn message with its result.
        click(settings, "btn_update");
        idleFor(10000);
        assertEquals(StandInCamera.LATEST_VERSION, camera.version);
        assertEquals("开始烧写，请勿断电！result=1", ((TextView) Screens.find(settings, "txt_msg")).getText().toString());
        // Closes the upgrade dialog and then the info page, so the next click lands on the
        // settings list again.
        Screens.backOnDialog();
        settings.onBackPressed();
        idleFor(100);

        click(settings, "txt_name#5");
        click(settings, "btn_switch");
        // Only bit 0x04 of effectFlag is checked: the first tap sets it, the second clears it, and
        // other bits may hold anything.
        assertEquals(0x04, camera.effectFlag & 0x04);
        click(settings, "btn_switch");
        assertEquals(0, camera.effectFlag & 0x04);
    }

    @Test
    public void newAdminPasswordGoesToCameraAndServerThenHome() throws Exception {
        click(settings, "txt_name#2");
        // The password row sits one page below the list row clicked first.
        click(settings, "txt_name#3");
        type(settings, "edit_pwd", "newpass9");
        click(settings, "confirm");
        assertEquals("密码修改成功", lastToast());
        assertEquals("newpass9", camera.password);
        // Server and home-screen checks come only after the screen finishes, and the camera
        // already holds the new password by then.
        waitFor(() -> settings.isFinishing());
        assertEquals("newpass9", server.devices(CloudSeeJobsTest.PHONE).getJSONObject(0).getString("devicePwd"));
        Intent home = shadowOf(device.app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // Masking with FLAG_ACTIVITY_CLEAR_TOP checks that flag alone, so other flags on the home
        // intent do not matter.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    @Test
    public void resetTakesTheCameraOffTheListAndWaitsForWifi() throws Exception {
        click(settings, "txt_name#2");
        // The same id is clicked twice: the first click opens a page, and the second picks the
        // entry with that id on the new page.
        click(settings, "txt_name#2");
        click(settings, "confirm");
        waitFor(() -> settings.isFinishing());
        assertEquals(0, server.devices(CloudSeeJobsTest.PHONE).length());
        // After the reset the phone's list on the server is empty, and the camera registered under
        // the serial is waiting for Wi-Fi setup.
        assertTrue(StandInCamera.find("A361000001").waitingForWifi);
    }
}
