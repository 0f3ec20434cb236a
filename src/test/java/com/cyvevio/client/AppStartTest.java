/*
 * Starts the app the way the launcher would, from the manifest's launch intent, and checks the
 * SDK_WebApp screen that opens. It checks the screen's app id, its registration with MyApplication
 * under "SDK_WebApp", and the status reported to the device's main service.
 */
package com.cyvevio.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.cyvevio.client.view.activity.SDK_WebApp;

import devicehost.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void appStartsFromTheManifestAndBindsTheRobot() throws Exception {
        Device device = new Device();
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        // getLaunchIntentForPackage resolves the launcher activity from the manifest, so this
        // tests the declared entry point and not a class the test chose.
        Intent launch = device.app.getPackageManager().getLaunchIntentForPackage(device.app.getPackageName());
        assertEquals(SDK_WebApp.class.getName(), launch.getComponent().getClassName());

        // setup runs create, start and resume; the state check that follows confirms the lifecycle
        // reached RESUMED.
        ActivityController<SDK_WebApp> controller = Robolectric.buildActivity(SDK_WebApp.class, launch).setup();
        SDK_WebApp activity = controller.get();
        assertTrue(controller.get().getLifecycle().getCurrentState().isAtLeast(android.arch.lifecycle.Lifecycle.State.RESUMED));
        assertEquals("/apps/client", activity.mAPPID);
        assertSame(activity, MyApplication.instance.getActivity("SDK_WebApp"));
        // the robot SDK reached the main service: the app told it that it is in front
        assertEquals(Integer.valueOf(0xc9), device.mainService.getAppStatus(device.app.getPackageName()));
    }
}
