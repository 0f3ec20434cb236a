/*
 * Robolectric tests that call the UserInfoService plugin through PluginHost.exec and then check
 * two things: what ended up in the "share_data" shared preferences, and which account the
 * in-memory push service holds. Each test gets a new Device and host. The push service is fetched
 * from a static factory, so setUp unbinds it before every test. The tests show that a save needs a
 * token to store anything, and needs a pin to bind an account.
 */
package io.dcloud.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;

import devicehost.Device;
import devicehost.PluginHost;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class UserInfoServiceTest {
    private Device device;
    private PluginHost host;
    private PushServiceFactory.InMemoryPushService push;

    @Before
    public void setUp() throws Exception {
        device = new Device();
        // The activity supplier gives null here, unlike the scan tests, so these plugin calls run
        // with no activity.
        host = new PluginHost(device.app, () -> null);
        // The cast holds only because the factory returns the in-memory service on this classpath;
        // anything else throws ClassCastException.
        push = (PushServiceFactory.InMemoryPushService) PushServiceFactory.getCloudPushService();
        // Silent ignores both outcomes, so an unbind that reports failure does not stop setUp.
        push.unbindAccount(new Silent()); // the push service outlives a test
    }

    @Test
    public void saveUserInfoStoresTheUserAndBindsTheirPushAccount() throws Throwable {
        save(new JSONObject().put("token", "tk-1").put("phone", "13800000000").put("pin", "user-7"));
        // The pin is stored under the key user_info. The TreeMap from stored() sorts the keys, so
        // the string always reads phone, token, user_info.
        assertEquals("{phone=13800000000, token=tk-1, user_info=user-7}", stored().toString());
        assertEquals("user-7", push.getAccount());
    }

    @Test
    public void clearUserInfoForgetsTheUserAndUnbindsTheAccount() throws Throwable {
        save(new JSONObject().put("token", "tk-1").put("phone", "13800000000").put("pin", "user-7"));
        host.exec("UserInfoService", "clearUserInfo", new JSONArray());
        assertEquals("{}", stored().toString());
        assertNull(push.getAccount());
    }

    @Test
    public void missingKeysOfTheUserInfo() throws Throwable {
        save(new JSONObject().put("phone", "13800000000").put("pin", "user-7"));
        assertEquals("without token nothing is stored", "{}", stored().toString());
        assertNull(push.getAccount());

        // This second save lands on the empty store left by the first one, so the expected map
        // holds only what this call wrote.
        save(new JSONObject().put("token", "tk-1").put("phone", "13800000000"));
        assertEquals("without pin token and phone are stored", "{phone=13800000000, token=tk-1}", stored().toString());
        assertNull("and no account is bound", push.getAccount());
    }

    private void save(JSONObject userInfo) throws Throwable {
        // The plugin receives the user info as a JSON string in the first slot of the argument
        // array, not as a nested object.
        host.exec("UserInfoService", "saveUserInfo", new JSONArray().put(userInfo.toString()));
    }

    private Map<String, ?> stored() {
        // Mode 0 is Context.MODE_PRIVATE. Copying into a TreeMap gives a key order that does not
        // depend on the preferences' own map.
        return new TreeMap<>(device.app.getSharedPreferences("share_data", 0).getAll());
    }

    private static class Silent implements com.alibaba.sdk.android.push.CommonCallback {
        @Override
        public void onSuccess(String s) {
        }

        @Override
        public void onFailed(String code, String message) {
        }
    }
}
