/*
 * Runs RobotVideoActivity under Robolectric against RobotCloud and checks, through the robot's
 * log, what each control sends. setUp registers a fresh account using the SMS code RobotCloud
 * recorded, logs in, brings a random robot online, learns its uid, and opens the screen with that
 * uid as to_id. Tests tap views or send touch events, then await log lines of the form uid, space,
 * message. While waiting they idle the main looper so the screen's posted callbacks run.
 */
package com.cyvevio.client.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.cysatro.bot.NetApi;
import com.cyvevio.client.R;
import com.iflytek.cloud.SpeechRecognizer;

import devicehost.Device;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.UUID;
import java.util.function.BooleanSupplier;

import qhsdk.RobotCloud;

/** The robot video screen as goToRobotViewController opens it, driving a robot of the stand-in cloud. */
@RunWith(RobolectricTestRunner.class)
public class RobotVideoActivityTest {
    private ActivityController<RobotVideoActivity> controller;
    private RobotVideoActivity activity;
    private String deviceId;
    private int robotUid;

    @Before
    public void setUp() throws Exception {
        Device device = new Device();
        NetApi api = NetApi.getInstance();
        // Random account and device ids give each test its own registration and robot, so no test
        // sees another's.
        String account = "v" + UUID.randomUUID().toString().substring(0, 8);
        api.onGetRegPhoneCode(account, "token", 6);
        // lastSms returns the code the previous call had sent, so registration must follow
        // getRegPhoneCode.
        api.onReg(account, "pw", "nick", RobotCloud.lastSms(account), 6);
        api.onLogin(account, "pw", "1");
        deviceId = UUID.randomUUID().toString().replace("-", "");
        RobotCloud.robot(deviceId, true);
        api.getUidByAccount("device", deviceId, NetApi.getSEQ());
        robotUid = uidOf(deviceId);

        Intent intent = new Intent(device.app, RobotVideoActivity.class).putExtra("to_id", robotUid);
        controller = Robolectric.buildActivity(RobotVideoActivity.class, intent).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        // Takes the activity through pause, stop and destroy so its lifecycle ends before the next
        // setUp.
        controller.pause().stop().destroy();
    }

    /**
     * Learns the robot's uid from RobotCloud's log. Bringing the robot online again emits "robot
     * <id> uid <n>", and split(" ")[3] takes n. The observer is removed right after, and 0 is
     * returned if no such line arrives before robot returns.
     */
    private static int uidOf(String deviceId) {
        int[] uid = new int[1];
        RobotCloud.setObserver(line -> {
            if (line.startsWith("robot " + deviceId + " uid ")) {
                uid[0] = Integer.parseInt(line.split(" ")[3]);
            }
        });
        RobotCloud.robot(deviceId, true);
        RobotCloud.setObserver(null);
        return uid[0];
    }

    /**
     * Polls for up to 10 s, idling the main looper between checks so handlers posted from
     * background threads run; once the deadline passes the assertion fails with "waited for" and
     * the description.
     */
    private void await(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("waited for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(2);
        }
    }

    private void awaitRobotGot(String what) throws InterruptedException {
        // Builds the line the way the robot log records messages: the robot's uid, a space, then
        // the message.
        String line = robotUid + " " + what;
        await(line, () -> RobotCloud.robotLog().contains(line));
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    @Test
    public void tapStartsTheVideoAndASecondTapStopsIt() throws Exception {
        view(R.id.view_click).performClick();
        // Start and stop use two different setting codes with an empty JSON body; playing means
        // both the start button and the progress bar are gone.
        awaitRobotGot("setting 1050880 {}");
        await("video playing", () -> view(R.id.start_video).getVisibility() == View.GONE
                && view(R.id.video_progressbar).getVisibility() == View.GONE);

        view(R.id.view_click).performClick();
        awaitRobotGot("setting 1050881 {}");
        // The stop message is logged before the screen reacts, so one more idle lets the start
        // button show again.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, view(R.id.start_video).getVisibility());
    }

    @Test
    public void offlineRobotIsReportedNotFound() throws Exception {
        // Taking the robot offline before the tap makes the start fail: a dialog shows the offline
        // text and the start button stays visible.
        RobotCloud.robot(deviceId, false);
        view(R.id.view_click).performClick();
        await("a dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("小宝不在线"));
        assertEquals(View.VISIBLE, view(R.id.start_video).getVisibility());
        // a stopped stream ends the screen's 30 s wait for video, so its thread is not left spinning
        NetApi.getInstance().showStream(0, 0, 0, 0, null, 0);
    }

    /**
     * Collects, depth first, the text of a view and of all its descendants; each TextView
     * contributes its text followed by a newline.
     */
    private static String texts(View v) {
        StringBuilder all = new StringBuilder();
        if (v instanceof TextView) {
            all.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                all.append(texts(((android.view.ViewGroup) v).getChildAt(i)));
            }
        }
        return all.toString();
    }

    @Test
    public void rotaryPadMovesTheHeadUntilReleased() throws Exception {
        View pad = view(R.id.ctrl_rotary);
        // The pad needs a laid-out size because the touch point comes from it: half its width and
        // a quarter of its height, the upper middle.
        assertTrue(pad.getWidth() > 0);
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, pad.getWidth() / 2f, pad.getHeight() / 4f, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, pad.getWidth() / 2f, pad.getHeight() / 4f, 0));
        // from begins with a double quote; substring(1) drops it so it fits after the opening
        // quote in the expected JSON. The press sends control 1001 with speed 1, and the release
        // sends control 1005 without a speed.
        String from = "\"from_id\":" + NetApi.getInstance().getUID() + ",\"to_id\":" + robotUid;
        awaitRobotGot("post 1050624 {\"version\":1,\"" + from.substring(1) + ",\"body_part\":1001,\"control\":1001,\"speed\":1}");
        awaitRobotGot("post 1050624 {\"version\":1,\"" + from.substring(1) + ",\"body_part\":1001,\"control\":1005}");
    }

    @Test
    public void textAndEmotionGoToTheRobot() throws Exception {
        ((EditText) view(R.id.edit_send)).setText("hello \"robot\"");
        view(R.id.btn_send).performClick();
        // The quotes in the typed text reach the robot escaped as JSON string characters.
        awaitRobotGot("setting 7340289 {\"text\":\"hello \\\"robot\\\"\"}");

        view(R.id.btn_emotion).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = (GridView) activity.findViewById(R.id.gridView);
        // Clicking position 2 of the emotion grid sends emotion 3, one more than the position.
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        awaitRobotGot("setting 7340289 {\"emotion\":3}");
    }

    @Test
    public void dialogSendsWhatTheRecognizerHeard() throws Exception {
        // Tapping the dialog button shows the recognizing view. The text that hear delivers goes
        // to the robot under another setting code, after which the dialog button is visible again.
        view(R.id.img_dialog).performClick();
        assertEquals(View.VISIBLE, view(R.id.recognizing).getVisibility());
        assertTrue(SpeechRecognizer.hear("wave your hand"));
        awaitRobotGot("setting 7340290 {\"text\":\"wave your hand\"}");
        assertEquals(View.VISIBLE, view(R.id.img_dialog).getVisibility());
    }
}
