/*
 * Drives the SDK's motion and speech unit managers from an SDK_WebApp activity started with the
 * package's launch intent on a fresh Device, and checks what reaches its MainService. Each call is
 * judged by the newest recorded command's code, sub-code or JSON content, and by the
 * OperationResult the manager returns. One test pauses and stops the activity to show that
 * commands are refused without the service and accepted again after a restart. Another pushes
 * robot events back to the speech listeners.
 */
package com.ixrodex.opensdk.base;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.cyvevio.client.view.activity.SDK_WebApp;
import com.ixrodex.opensdk.beans.ErrorCode;
import com.ixrodex.opensdk.beans.OperationResult;
import com.ixrodex.opensdk.function.beans.handmotion.AbsoluteAngleHandMotion;
import com.ixrodex.opensdk.function.beans.handmotion.RelativeAngleHandMotion;
import com.ixrodex.opensdk.function.beans.headmotion.AbsoluteAngleHeadMotion;
import com.ixrodex.opensdk.function.beans.headmotion.RelativeAngleHeadMotion;
import com.ixrodex.opensdk.function.beans.wheelmotion.DistanceWheelMotion;
import com.ixrodex.opensdk.function.beans.wheelmotion.RelativeAngleWheelMotion;
import com.ixrodex.opensdk.function.unit.HandMotionManager;
import com.ixrodex.opensdk.function.unit.HeadMotionManager;
import com.ixrodex.opensdk.function.unit.ModuleMotionManager;
import com.ixrodex.opensdk.function.unit.SpeechManager;
import com.ixrodex.opensdk.function.unit.WheelMotionManager;
import com.ixrodex.opensdk.function.unit.interfaces.speech.SpeakListener;
import com.ixrodex.opensdk.function.unit.interfaces.speech.WakenListener;
import com.sunbo.main.MainService;

import devicehost.Device;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RobotMotionTest {
    private Device device;
    /**
     * Rebuilt before every test; the controller is kept so a test can drive the activity's
     * lifecycle, and app serves getUnitManager.
     */
    private ActivityController<SDK_WebApp> controller;
    private SDK_WebApp app;

    @Before
    public void start() {
        device = new Device();
        // The launch intent comes from the device app's own package manager for its own package
        // name.
        Intent launch = device.app.getPackageManager().getLaunchIntentForPackage(device.app.getPackageName());
        controller = Robolectric.buildActivity(SDK_WebApp.class, launch).setup();
        app = controller.get();
    }

    @Test
    public void headHandWheelAndModuleCommandsReachTheRobotWithTheirCodes() throws Exception {
        HeadMotionManager head = (HeadMotionManager) app.getUnitManager("headmotion_manager");
        // 300 is sent split into bytes: 300 = 0x012C, so lsbAngle is 0x2C (44) and msbAngle is
        // 0x01.
        OperationResult result = head.doAbsoluteAngleMotion(new AbsoluteAngleHeadMotion(AbsoluteAngleHeadMotion.ACTION_HORIZONTAL, 300));
        assertEquals(ErrorCode.SUCCESS, result.getErrorCode());
        JSONObject bean = new JSONObject(last().content);
        assertEquals(513, last().cmd);
        assertEquals(0x2c, bean.getInt("lsbAngle"));
        assertEquals(0x01, bean.getInt("msbAngle"));
        // The relative move starts from the last absolute angle: left by 20 from 300 gives
        // horizontal 280, with vertical still 0.
        result = head.doRelativeAngleMotion(new RelativeAngleHeadMotion(RelativeAngleHeadMotion.ACTION_LEFT, 20));
        assertEquals(518, last().cmd);
        assertEquals("horizontal 280 vertical 0", result.getResult());

        HandMotionManager hand = (HandMotionManager) app.getUnitManager("handmotion_manager");
        hand.doAbsoluteAngleMotion(new AbsoluteAngleHandMotion(AbsoluteAngleHandMotion.PART_LEFT, 10, 90));
        assertEquals(547, last().cmd);
        // The result "part 1: 60" is the earlier absolute 90 less the 30 of ACTION_DOWN.
        result = hand.doRelativeAngleMotion(new RelativeAngleHandMotion(RelativeAngleHandMotion.PART_LEFT, 10, RelativeAngleHandMotion.ACTION_DOWN, 30));
        assertEquals(546, last().cmd);
        assertEquals("part 1: 60", result.getResult());

        WheelMotionManager wheel = (WheelMotionManager) app.getUnitManager("wheelmotin_manager");
        // A distance motion answers SUCCESS and sends code 531.
        result = wheel.doDistanceMotion(new DistanceWheelMotion(DistanceWheelMotion.ACTION_FORWARD_RUN, 50, 300));
        assertEquals(531, last().cmd);
        assertEquals(ErrorCode.SUCCESS, result.getErrorCode());
        wheel.doRelativeAngleMotion(new RelativeAngleWheelMotion(RelativeAngleWheelMotion.ACTION_TURN_LEFT, 30, 90));
        assertEquals(530, last().cmd);
        // The turn's JSON carries the action and the angle; 90 is below 256, so lsbAngle alone
        // holds it.
        bean = new JSONObject(last().content);
        assertEquals(RelativeAngleWheelMotion.ACTION_TURN_LEFT, bean.getInt("action"));
        assertEquals(90, bean.getInt("lsbAngle"));

        ModuleMotionManager module = (ModuleMotionManager) app.getUnitManager("modulemotion_manager");
        module.switchWander(true);
        // switchWander(true) sends code 801 with sub-code 1.
        assertEquals(801, last().cmd);
        assertEquals(1, last().subCmd);
        // the robot refuses other motion while it wanders, and says so to the app
        result = wheel.doDistanceMotion(new DistanceWheelMotion(DistanceWheelMotion.ACTION_BACK_RUN, 50, 100));
        assertEquals(ErrorCode.FAIL_MOTION_LOCKED, result.getErrorCode());
        // Wander is switched off before follow is switched on, and follow then goes out as 849
        // with sub-code 1.
        module.switchWander(false);
        module.switchFollow(true);
        assertEquals(849, last().cmd);
        assertEquals(1, last().subCmd);
    }

    @Test
    public void withoutTheMainServiceCommandsAnswerNotConnected() {
        SpeechManager speech = (SpeechManager) app.getUnitManager("speech_manager");
        controller.pause().stop(); // onStop unbinds the main service
        // The number of commands after the stop; the refused speak must leave it unchanged.
        int sent = device.mainService.getCommands().size();

        // startSpeak fails with FAIL_NOT_CONNECT_MAINSERVICE and a readable description, and sends
        // nothing.
        OperationResult result = speech.startSpeak("hello");
        assertEquals(ErrorCode.FAIL_NOT_CONNECT_MAINSERVICE, result.getErrorCode());
        assertEquals("Not connected to the robot service", result.getDescription());
        assertEquals(sent, device.mainService.getCommands().size());
        // Once the activity stops, the service records this package's status as APP_STATUS_OUT.
        assertEquals(Integer.valueOf(app.APP_STATUS_OUT), device.mainService.getAppStatus(app.getPackageName()));

        controller.start().resume(); // bound again
        // Idling lets the new binding finish before the next speak, which then succeeds.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ErrorCode.SUCCESS, speech.startSpeak("hello").getErrorCode());
    }

    @Test
    public void speakAndWakeListenersHearTheRobot() throws Exception {
        SpeechManager speech = (SpeechManager) app.getUnitManager("speech_manager");
        List<String> heard = new ArrayList<>();
        speech.setOnSpeechListener(new SpeakListener() {
            @Override
            public void onSpeakFinish() {
                heard.add("finished");
            }

            @Override
            public void onSpeakProgress(int percentage) {
                heard.add(percentage + "%");
            }
        });
        // After idling, the speak listener hears 100% progress and then finished, in that order.
        assertEquals(ErrorCode.SUCCESS, speech.startSpeak("hello", SpeechManager.LAG_ENGLISH_US).getErrorCode());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("100%", "finished"), heard);

        // The same setter takes a WakenListener as a second kind of listener, and the heard list
        // keeps its earlier entries.
        speech.setOnSpeechListener(new WakenListener() {
            @Override
            public void onWakeUp() {
                heard.add("awake");
            }

            @Override
            public void onSleep() {
                heard.add("asleep");
            }
        });
        // doSleep sends 273 with sub-code 0, and "asleep" is heard once the looper idles.
        speech.doSleep();
        assertEquals("273 0", last().cmd + " " + last().subCmd);
        shadowOf(Looper.getMainLooper()).idle();
        device.mainService.push(-1, 0, "1"); // woken by its name
        // The wake push is heard without idling the looper, unlike the sleep before it.
        assertEquals(List.of("100%", "finished", "asleep", "awake"), heard);
    }

    /**
     * The newest recorded command; it throws if none has been sent yet.
     */
    private MainService.Command last() {
        List<MainService.Command> commands = device.mainService.getCommands();
        return commands.get(commands.size() - 1);
    }
}
