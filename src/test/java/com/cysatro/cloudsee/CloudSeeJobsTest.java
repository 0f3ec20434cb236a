package com.cysatro.cloudsee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.common.util.util.SharedUtil;
import com.cysatro.cloudsee.activity.MainActivity;
import com.jovision.SovUtil;
import com.jovision.StandInCamera;

import devicehost.CloudSeeServer;
import devicehost.Device;
import devicehost.PluginHost;
import devicehost.Screens;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

/** The CloudSee jobs, from the page call through the real screens, on the stand-in server and cameras. */
@RunWith(RobolectricTestRunner.class)
public class CloudSeeJobsTest {
    static final String PHONE = "13800000001";

    Device device;
    CloudSeeServer server;

    @Before
    public void setUp() throws Exception {
        device = new Device();
        server = CloudSeeServer.shared();
        server.clear();
        StandInCamera.reset();
        SharedUtil.writeData(device.app, "token", "t1");
        SharedUtil.writeData(device.app, "phone", PHONE);
    }

    /** Runs the main thread until the condition holds (replies come from the server's thread). */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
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
        RecyclerView recycler = (RecyclerView) Screens.find(activity, "recycler");
        StringBuilder sb = new StringBuilder();
        int textId = activity.getResources().getIdentifier(id, "id", activity.getPackageName());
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
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void type(Activity activity, String id, String text) {
        ((TextView) Screens.find(activity, id)).setText(text);
    }

    static String lastToast() {
        List<String> toasts = Screens.newToasts();
        return toasts.isEmpty() ? "" : toasts.get(toasts.size() - 1);
    }

    MainActivity openCloudSee() throws Throwable {
        PluginHost host = new PluginHost(device.app, () -> null);
        host.exec("CloudSeePlugin", "goToCloudSee", new JSONArray());
        Intent started = shadowOf(device.app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, started).setup().get();
    }

    @Test
    public void goToCloudSeeShowsTheCamerasBoundToThePhone() throws Throwable {
        server.bind(PHONE, "A361000001", "admin", "pass1", "Hall");
        server.bind(PHONE, "A361000002", "admin", "pass2", "Garden");
        server.bind("13900000000", "A361000003", "admin", "x", "Not mine");

        final MainActivity main = openCloudSee();
        waitFor(() -> texts(main, "txt_name").equals("Hall|Garden|"));
        assertTrue(SovUtil.getYSTNOS().contains("A361000002"));
    }
}
