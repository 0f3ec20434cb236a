package io.dcloud.SmartLock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.cyvevio.client.R;
import com.galdarix.uhome.account.api.uAccount;
import com.galdarix.uhome.usdk.api.uSDKDeviceManager;
import com.galdarix.uhome.usdk.api.uSDKManager;
import com.galdarix.uhome.usdk.api.uSDKState;

import devicehost.Device;
import devicehost.Uhome;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/** The smart lock screen: its buttons drive the lock through SmartLock and the uHome stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class SmartLockActivityTest {
    private static final String PHONE = "13800000000"; // the number the screen fills in

    private final Map<String, String> sms = new HashMap<>();
    private Uhome uhome;
    private ActivityController<SmartLockActivity> controller;
    private SmartLockActivity screen;

    @Before
    public void setUp() throws Exception {
        Device device = new Device();
        uhome = Uhome.start(device.app, (phone, code) -> {
            synchronized (sms) {
                sms.put(phone, code);
            }
        }, "60_2", "60+60+60+"); // the network the screen's button configures
        controller = Robolectric.buildActivity(SmartLockActivity.class).setup();
        screen = controller.get();
        waitFor(() -> uSDKManager.getSingleInstance().getSDKState() == uSDKState.STATE_STARTED);
    }

    @After
    public void tearDown() throws Exception {
        controller.pause().stop().destroy();
        waitFor(() -> uSDKManager.getSingleInstance().getSDKState() == uSDKState.STATE_UNSTART);
        uhome.stop();
    }

    @Test
    public void theButtonsRegisterConfigureConnectAndTryThePassword() throws Exception {
        click(R.id.getCode);
        waitFor(() -> code() != null);
        type(R.id.code_register, code());
        type(R.id.pwd_register, "secret1");
        click(R.id.register);
        waitFor(() -> uhome.accounts.userOf(uSDKToken()) != null);

        click(R.id.configWifi);
        waitFor(() -> "60_2".equals(uhome.lock.network()));
        // Locks of other processes on this machine's loopback network may show in the SDK's list,
        // whose first entry the bind button takes; this lock is bound as the page would bind it,
        // and the screen picks it from the account's list.
        waitFor(() -> uSDKDeviceManager.getSingleInstance().getDevice(Uhome.LOCK_ID) != null);
        uAccount.getSingleInstance().bindDevices(screen, Uhome.LOCK_ID, "hall$door", Uhome.LOCK_TYPE, new AccountListenerImpl<>());
        waitFor(() -> uhome.accounts.isBound(PHONE, Uhome.LOCK_ID));
        click(R.id.getDevices);

        waitFor(() -> {
            click(R.id.connect); // again until the account's list has given the screen the lock
            click(R.id.getStatus);
            return "true".contentEquals(((TextView) screen.findViewById(R.id.status)).getText());
        });
        click(R.id.remotePwd); // the screen's fixed password, which is not this lock's
        waitFor(() -> uhome.lock.lastOperation() != null);
        assertTrue(uhome.lock.lastOperation().startsWith("Remoteopendoorpwd1 "));
        assertEquals(0, uhome.lock.openings());
    }

    private String uSDKToken() {
        return new com.galdarix.uhome.account.service.AccountClient().getAccessToken();
    }

    private String code() {
        synchronized (sms) {
            return sms.get(PHONE);
        }
    }

    private void click(int id) {
        screen.findViewById(id).performClick();
    }

    private void type(int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }
}
