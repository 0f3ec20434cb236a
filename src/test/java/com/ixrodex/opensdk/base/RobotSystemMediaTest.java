/*
 * Covers the system, power, media, projector and animation parts of the SDK from an SDK_WebApp
 * activity on a fresh Device, reading back MainService's recorded commands and feeding it
 * settings, battery levels and face results. Results come from OperationResult values and from
 * listeners, and listener results are checked after idling the main looper. One test broadcasts a
 * face result from another installed package and expects the media manager to ignore it. The last
 * test plays a SurfaceAnimView by calling its surface callbacks by hand.
 */
package com.ixrodex.opensdk.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.SurfaceHolder;

import com.cyvevio.client.view.activity.SDK_WebApp;
import com.ixrodex.opensdk.beans.ErrorCode;
import com.ixrodex.opensdk.beans.FuncConstant;
import com.ixrodex.opensdk.beans.OperationResult;
import com.ixrodex.opensdk.custom.AnimItem;
import com.ixrodex.opensdk.custom.SurfaceAnimView;
import com.ixrodex.opensdk.function.beans.EmotionsType;
import com.ixrodex.opensdk.function.beans.FaceRecognizeBean;
import com.ixrodex.opensdk.function.unit.MediaManager;
import com.ixrodex.opensdk.function.unit.PowerManager;
import com.ixrodex.opensdk.function.unit.ProjectorManager;
import com.ixrodex.opensdk.function.unit.SystemManager;
import com.ixrodex.opensdk.function.unit.interfaces.media.FaceRecognizeListener;
import com.ixrodex.opensdk.function.unit.interfaces.media.MediaStreamListener;
import com.sunbo.main.MainService;

import devicehost.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class RobotSystemMediaTest {
    private Device device;
    private MainService robot;
    private SDK_WebApp app;

    @Before
    public void start() {
        device = new Device();
        robot = device.mainService;
        Intent launch = device.app.getPackageManager().getLaunchIntentForPackage(device.app.getPackageName());
        app = Robolectric.buildActivity(SDK_WebApp.class, launch).setup().get();
    }

    @Test
    public void systemAndPowerCommandsAndTheRobotSettings() {
        SystemManager system = (SystemManager) app.getUnitManager("system_manager");
        // doHomeAction succeeds and sends code 258 with sub-code 0.
        assertEquals(ErrorCode.SUCCESS, system.doHomeAction().getErrorCode());
        assertEquals("258 0", last());
        system.showEmotion(EmotionsType.SMILE);
        assertEquals("1091 1", last());
        // A setting stored on the robot is what getDeviceId hands back as its result.
        robot.setting("device_id", "robot-7");
        assertEquals("robot-7", system.getDeviceId().getResult());

        PowerManager power = (PowerManager) app.getUnitManager("power_manager");
        // Results are strings, hence String.valueOf: level 64 with status 1 reads as "64" and
        // STATUS_NORMAL, and after switchCharge(true), sent as 785/1, the status reads
        // STATUS_CHARGE_PILE.
        robot.battery(64, 1);
        assertEquals("64", power.getBatteryValue().getResult());
        assertEquals(String.valueOf(PowerManager.STATUS_NORMAL), power.getBatteryStatus().getResult());
        power.switchCharge(true);
        assertEquals("785 1", last());
        assertEquals(String.valueOf(PowerManager.STATUS_CHARGE_PILE), power.getBatteryStatus().getResult());
    }

    @Test
    public void mediaStreamAndFaceRecognition() {
        MediaManager media = (MediaManager) app.getUnitManager("media_manager");
        List<byte[]> frames = new ArrayList<>();
        // The stream listener keeps each video frame and ignores audio.
        media.setMediaListener(new MediaStreamListener() {
            @Override
            public void getVideoStream(byte[] data) {
                frames.add(data);
            }

            @Override
            public void getAudioStream(byte[] audioData) {
            }
        });
        List<FaceRecognizeBean> faces = new ArrayList<>();
        // The cast gives the method reference the face listener type, so this call adds that
        // listener beside the stream one.
        media.setMediaListener((FaceRecognizeListener) faces::add);

        OperationResult opened = media.openStream();
        assertEquals(ErrorCode.SUCCESS, opened.getErrorCode());
        // The result is a positive number as a string, and one frame of 160 × 120 × 2 = 38400
        // bytes has already arrived by the time openStream returns.
        assertTrue(Integer.parseInt(opened.getResult()) > 0);
        assertEquals(1, frames.size());
        assertEquals(160 * 120 * 2, frames.get(0).length);
        assertEquals(ErrorCode.SUCCESS, media.closeStream().getErrorCode());

        // A result with two faces and then an empty result give one bean in all, named Ann.
        robot.faces("[{\"id\":3,\"name\":\"Ann\"},{\"id\":4,\"name\":\"Bo\"}]");
        robot.faces("[]");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, faces.size());
        assertEquals("Ann", faces.get(0).getName());
    }

    @Test
    public void aFaceResultFromAnotherAppDoesNotReachTheMediaManager() throws Exception {
        MediaManager media = (MediaManager) app.getUnitManager("media_manager");
        List<FaceRecognizeBean> faces = new ArrayList<>();
        media.setMediaListener((FaceRecognizeListener) faces::add);
        // A PackageInfo with only a name and application info is enough for Robolectric's package
        // manager to install it, so createPackageContext can find it.
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        other.applicationInfo = new ApplicationInfo();
        other.applicationInfo.packageName = other.packageName;
        shadowOf(device.app.getPackageManager()).installPackage(other);

        // Sent from the other package's context with the face action and a data extra in the same
        // format; after idling, no bean reaches the listener.
        device.app.createPackageContext(other.packageName, 0)
                .sendBroadcast(new Intent(FuncConstant.BR_FACE_RECOGNIZE).putExtra("data", "[{\"id\":9,\"name\":\"Eve\"}]"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, faces.size());
    }

    @Test
    public void projectorSettingsAndStatus() {
        ProjectorManager projector = (ProjectorManager) app.getUnitManager(FuncConstant.PROJECTOR_MANAGER);
        List<Boolean> heard = new ArrayList<>();
        // Each projector status the listener gets is added in order.
        projector.setOnProjectorListener(heard::add);
        assertEquals(ErrorCode.SUCCESS, projector.switchProjector(true).getErrorCode());
        projector.setMirror(ProjectorManager.MIRROR_LR);
        // queryStatus sends 779 with sub-code 0 and answers "1" while the projector is on; after
        // switching off and querying again, the listener has heard true and then false.
        OperationResult status = projector.queryStatus();
        assertEquals("779 0", last());
        assertEquals("1", status.getResult());
        projector.switchProjector(false);
        projector.queryStatus();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(true, false), heard);
    }

    @Test
    public void animationPlaysItsFramesWhileTheSurfaceLives() throws Exception {
        // The callbacks only record the latest values they are given, the pass count and the
        // played duration.
        SurfaceAnimView view = new SurfaceAnimView(app);
        AtomicInteger passes = new AtomicInteger();
        AtomicInteger played = new AtomicInteger();
        view.setCallback(new SurfaceAnimView.AnimCallBack() {
            @Override
            public void doDuration(long duration) {
                played.set((int) duration);
            }

            @Override
            public void doTimes(int times) {
                passes.set(times);
            }
        });
        Map<Integer, AnimItem> frames = new HashMap<>();
        frames.put(1, new AnimItem("anim/1.png", 50));
        frames.put(2, new AnimItem("anim/2.png", 50));
        view.setImageList(frames);
        // Robolectric's fake surface holder lists the callbacks the view registered, and the test
        // calls them itself to start and then end the surface.
        List<SurfaceHolder.Callback> callbacks = new ArrayList<>(shadowOf(view).getFakeSurfaceHolder().getCallbacks());
        for (SurfaceHolder.Callback callback : callbacks) {
            callback.surfaceCreated(view.getHolder());
        }
        // Waits up to 5 s in 10 ms steps for two passes and does not fail on its own at the
        // deadline; the assertions below do.
        long until = System.currentTimeMillis() + 5000;
        while (passes.get() < 2 && System.currentTimeMillis() < until) {
            Thread.sleep(10);
        }
        for (SurfaceHolder.Callback callback : callbacks) {
            callback.surfaceDestroyed(view.getHolder());
        }
        assertTrue(passes.get() >= 2); // the first pass restarts on the new list
        assertTrue(played.get() >= 100); // two frames of 50 ms each
    }

    /**
     * Joins the code and sub-code of the newest command; it throws if none has been sent.
     */
    private String last() {
        MainService.Command c = robot.getCommands().get(robot.getCommands().size() - 1);
        return c.cmd + " " + c.subCmd;
    }
}
