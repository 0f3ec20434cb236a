/*
 * Checks the PermissionPlugin hasPermission action, which answers "1" or "0" for a permission and,
 * when it is not already granted, starts a PermissionActivity to ask the user before replying.
 * Replies are kept in order as "id status keep message", so a test compares the whole list at
 * once. The tests drive the asking screen by hand: they take the started intent from the
 * application's shadow, build the activity from it and let the Device answer the system prompt,
 * with setPermission deciding what that answer is.
 */
package io.dcloud.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.cyvevio.client.view.activity.SDK_WebApp;
import com.yanzhenjie.permission.PermissionActivity;

import devicehost.Device;
import devicehost.PluginHost;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import io.dcloud.common.util.JSUtil;

@RunWith(RobolectricTestRunner.class)
public class PermissionPluginTest {
    /**
     * No waiting is done, so each expected reply must already be in the list when its assertion
     * runs; keep shows false after one answer, so the callback is closed.
     */
    private final List<String> replies = new ArrayList<>();
    private Device device;
    private PluginHost host;

    @Before
    public void setUp() throws Exception {
        device = new Device();
        JSUtil.setPage((webview, id, status, keep, message) ->
                replies.add(id + " " + (status == JSUtil.OK ? "OK" : "ERROR") + " " + keep + " " + message));
        final Activity launcher = Robolectric.buildActivity(SDK_WebApp.class).setup().get();
        host = new PluginHost(device.app, () -> launcher);
    }

    @Test
    public void hasPermissionAnswers1ForAGrantedCamera() throws Throwable {
        device.setPermission(true, "CAMERA");
        host.exec("PermissionPlugin", "hasPermission", new JSONArray("[\"p1\",\"android.permission.CAMERA\"]"));
        assertEquals("[p1 OK false \"1\"]", replies.toString());
        assertNull(shadowOf(device.app).getNextStartedActivity()); // nobody was asked
    }

    @Test
    public void permissionNotGrantedIsAskedForAndAnsweredAsTheUserDecides() throws Throwable {
        // ACCESS_FINE_LOCATION was never granted on this device, so no reply may come yet; the
        // answer only arrives once the asking screen is handled.
        host.exec("PermissionPlugin", "hasPermission", new JSONArray("[\"p1\",\"android.permission.ACCESS_FINE_LOCATION\"]"));
        assertTrue(replies.toString(), replies.isEmpty());
        Activity asking = askUser();
        assertEquals("[p1 OK false \"0\"]", replies.toString());
        assertTrue(asking.isFinishing());

        replies.clear();
        host.exec("PermissionPlugin", "hasPermission", new JSONArray("[\"p2\",\"android.permission.ACCESS_FINE_LOCATION\"]"));
        // Granting before askUser makes this prompt come back granted, so p2 gets "1" where p1 got
        // "0".
        device.setPermission(true, "ACCESS_FINE_LOCATION");
        askUser();
        assertEquals("[p2 OK false \"1\"]", replies.toString());
    }

    @Test
    public void twoRequestsOpenAtOnceAreEachAnsweredToTheirOwnCallback() throws Throwable {
        // Both asking screens are open before either is answered, so the test shows that each
        // answer goes to the request that opened that screen: p1 denied, p2 granted.
        host.exec("PermissionPlugin", "hasPermission", new JSONArray("[\"p1\",\"android.permission.ACCESS_FINE_LOCATION\"]"));
        Intent first = shadowOf(device.app).getNextStartedActivity();
        Activity firstAsking = Robolectric.buildActivity(PermissionActivity.class, first).setup().get();
        host.exec("PermissionPlugin", "hasPermission", new JSONArray("[\"p2\",\"android.permission.ACCESS_FINE_LOCATION\"]"));
        Intent second = shadowOf(device.app).getNextStartedActivity();
        Activity secondAsking = Robolectric.buildActivity(PermissionActivity.class, second).setup().get();

        device.answerPermissions(firstAsking);
        device.setPermission(true, "ACCESS_FINE_LOCATION");
        device.answerPermissions(secondAsking);
        assertEquals("[p1 OK false \"0\", p2 OK false \"1\"]", replies.toString());
    }

    /** The request screen comes up and the user answers the system's question. */
    private Activity askUser() {
        // getNextStartedActivity takes the intent off the queue, so each askUser needs a start of
        // its own.
        Intent started = shadowOf(device.app).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), started.getComponent().getClassName());
        Activity asking = Robolectric.buildActivity(PermissionActivity.class, started).setup().get();
        device.answerPermissions(asking);
        return asking;
    }
}
