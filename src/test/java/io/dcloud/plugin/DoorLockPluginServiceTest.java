/*
 * Drives each DoorLockPluginService action through PluginHost.exec the way the page bridge would,
 * against the uHome account server, gateway and loopback lock that are started for each test.
 * call() tags every request with a fresh callback id, then advances the main looper until the page
 * hook has stored a reply under that id, and parses the reply as JSON: result 0 for success, or a
 * fail object carrying a code. Helpers build state in a fixed order (start, register, login,
 * configure Wi-Fi, bind, connect), and each one asserts that the step before it succeeded. The SMS
 * hook captures the code texted to each phone number, and tearDown stops the service so the SDK is
 * left unstarted.
 */
package io.dcloud.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.galdarix.uhome.usdk.api.uSDKDeviceManager;
import com.galdarix.uhome.usdk.api.uSDKDeviceNetTypeConst;
import com.galdarix.uhome.usdk.api.uSDKManager;
import com.galdarix.uhome.usdk.api.uSDKState;

import devicehost.Device;
import devicehost.PluginHost;
import devicehost.Uhome;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import io.dcloud.common.util.JSUtil;

/**
 * The door-lock jobs of the page, called as the bridge calls them, with the uHome stand-ins: the
 * account server, the device gateway and a door lock on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class DoorLockPluginServiceTest {
    private static final String LOCK = Uhome.LOCK_ID;
    /**
     * Counts setUp runs across the class and feeds the phone number built below.
     */
    private static int mobiles;

    /**
     * Holds replies from the page hook, keyed by callback id. The hook and every reader lock this
     * map.
     */
    private final Map<String, String> callbacks = new HashMap<>();
    private final Map<String, String> sms = new HashMap<>();
    private Device device;
    private PluginHost host;
    private Uhome uhome;
    /**
     * Source of the callback ids cb1, cb2 and so on. A new id for every call means a reply can't
     * be matched to an earlier request.
     */
    private int ids;
    private String mobile;

    @Before
    public void setUp() throws Exception {
        device = new Device();
        // Every page callback lands here, and only the JSON message is kept, so results are read
        // from the message alone and status and keep are dropped.
        JSUtil.setPage((webview, id, status, keep, message) -> {
            synchronized (callbacks) {
                callbacks.put(id, message);
            }
        });
        uhome = Uhome.start(device.app, (phone, code) -> {
            synchronized (sms) {
                sms.put(phone, code);
            }
        });
        host = new PluginHost(device.app, () -> null);
        // The counter sits in the low two digits and a time-derived part above it. For example,
        // counter 1 with nanoTime % 1000000 = 123456 gives 12345601, so the number is
        // "13912345601".
        mobile = String.format("139%08d", ++mobiles + (int) (System.nanoTime() % 1000000) * 100);
    }

    @After
    public void tearDown() throws Throwable {
        call("stopDoorService");
        uhome.stop();
    }

    @Test
    public void startDoorServiceStartsTheSdkAgainAfterAStop() throws Throwable {
        assertEquals(0, call("startDoorService").getInt("result"));
        assertEquals(0, call("stopDoorService").getInt("result"));
        // After a stop the SDK reports STATE_UNSTART, and a later start must bring it back to
        // STATE_STARTED.
        assertEquals(uSDKState.STATE_UNSTART, uSDKManager.getSingleInstance().getSDKState());
        assertEquals(0, call("startDoorService").getInt("result"));
        assertEquals(uSDKState.STATE_STARTED, uSDKManager.getSingleInstance().getSDKState());
    }

    @Test
    public void stopDoorServiceLogsOutAndStopsTheSdk() throws Throwable {
        login();
        assertEquals(0, call("stopDoorService").getInt("result"));
        assertEquals(uSDKState.STATE_UNSTART, uSDKManager.getSingleInstance().getSDKState());
        // After the stop, even listing devices fails with this code.
        assertEquals("B00002-00002", call("findDeviceList").getJSONObject("fail").getString("code"));
    }

    @Test
    public void getRegCodeHasTheServerTextACode() throws Throwable {
        start();
        assertEquals(0, call("getRegCode", mobile).getInt("result"));
        // The texted code is six characters long.
        assertEquals(6, code().length());
        // A five-digit number fails with result -1 and a fail code.
        JSONObject bad = call("getRegCode", "12345");
        assertEquals(-1, bad.getInt("result"));
        assertEquals("B00002-00002", bad.getJSONObject("fail").getString("code"));
    }

    @Test
    public void registAndLoginNeedsTheTextedCode() throws Throwable {
        start();
        call("getRegCode", mobile);
        // Picks a code that is sure to differ from the texted one: "111111" if the texted code is
        // "000000", otherwise "000000".
        assertEquals("B00003", call("registAndLogin", "secret1", "000000".equals(code()) ? "111111" : "000000")
                .getJSONObject("fail").getString("code"));
        assertEquals(0, call("registAndLogin", "secret1", code()).getInt("result"));
    }

    @Test
    public void loginChecksThePassword() throws Throwable {
        register();
        assertEquals("B00005", call("login", mobile, "wrong-1").getJSONObject("fail").getString("code"));
        assertEquals(0, call("login", mobile, "secret1").getInt("result"));
    }

    @Test
    public void findPasswordURLGivesTheAccountPage() throws Throwable {
        start();
        assertEquals("http://m.appliance.example/ids/mobile/find-pwd-loginName.jsp?fromApp=yes",
                call("findPasswordURL").getJSONObject("success").getString("url"));
    }

    @Test
    public void configWifiHandsTheNetworkToTheLockAndFindsIt() throws Throwable {
        start();
        // The lock has no network until configWifi hands one over.
        assertNull(uhome.lock.network());
        assertEquals(0, call("configWifi", Device.SSID, Uhome.WIFI_PASSWORD).getInt("result"));
        assertEquals(Device.SSID, uhome.lock.network());
    }

    @Test
    public void bindDeviceBindsAFoundLockAndRefusesAnUnknownOne() throws Throwable {
        loginWithLock();
        JSONObject unknown = call("bindDevice", "0007FFFFFFFF", "door", "hall");
        // An id the SDK never found fails with code "-1" and the plugin's exact message text.
        assertEquals("-1", unknown.getJSONObject("fail").getString("code"));
        assertEquals("没有找到对应的设备", unknown.getJSONObject("fail").getString("msg"));
        assertEquals(0, call("bindDevice", LOCK, "door", "hall").getInt("result"));
        // The bound lock becomes the first row of the account's device list.
        assertEquals(LOCK, list().getJSONObject(0).getString("id"));
    }

    @Test
    public void unbindDeviceRemovesItFromTheAccount() throws Throwable {
        bind();
        assertEquals(0, call("unbindDevice", LOCK).getInt("result"));
        // Unbinding leaves the account's list empty.
        assertEquals(0, list().length());
    }

    @Test
    public void updateDeviceNameRenamesTheBoundLock() throws Throwable {
        bind();
        // The new name and location are read back from the list as name and type.
        assertEquals(0, call("updateDeviceName", LOCK, "front", "porch").getInt("result"));
        JSONObject row = list().getJSONObject(0);
        assertEquals("front", row.getString("name"));
        assertEquals("porch", row.getString("type"));
    }

    @Test
    public void findDeviceListSplitsLocationAndName() throws Throwable {
        bind();
        JSONObject row = list().getJSONObject(0);
        assertEquals(LOCK, row.getString("id"));
        assertEquals(Uhome.LOCK_TYPE, row.getString("productId"));
        // The second and third bindDevice arguments come back as name and type.
        assertEquals("door", row.getString("name"));
        assertEquals("hall", row.getString("type"));
    }

    @Test
    public void findOfflineDeviceListListsTheLocksTheSdkKnows() throws Throwable {
        start();
        // Before configWifi the SDK does not know this lock, so its row is absent, though other
        // locks may still show.
        assertNull(offline());
        call("configWifi", Device.SSID, Uhome.WIFI_PASSWORD);
        // The wait is needed because the lock can reach the SDK's list after configWifi has
        // already answered.
        waitFor(() -> offline() != null);
        assertEquals(Uhome.LOCK_TYPE, offline().getString("productId"));
    }

    @Test
    public void connectDeviceConnectsTheLock() throws Throwable {
        bind();
        // Status -1 means not connected and 0 means connected.
        assertEquals(-1, status());
        assertEquals(0, call("connectDevice", LOCK).getInt("result"));
        waitFor(() -> status() == 0);
    }

    @Test
    public void connectDeviceReachesALockOffTheLanThroughTheGateway() throws Throwable {
        bind();
        list(); // after a bind, the device list connects the SDK to the gateway
        // Takes the lock off the LAN, then waits until the SDK lists it as remote, so that
        // connecting and opening have to go through the gateway.
        uhome.lock.leaveLan();
        waitFor(() -> uSDKDeviceManager.getSingleInstance().getDevice(LOCK) != null
                && uSDKDeviceManager.getSingleInstance().getDevice(LOCK).getNetType() == uSDKDeviceNetTypeConst.NET_REMOTE);
        assertEquals(0, call("connectDevice", LOCK).getInt("result"));
        waitFor(() -> status() == 0);
        assertEquals(0, call("openDoorByPassword", LOCK, Uhome.LOCK_PASSWORD).getInt("result"));
        assertEquals(1, uhome.lock.openings());
    }

    @Test
    public void aNewUserReachesALockOffTheLanThroughTheGateway() throws Throwable {
        // Same path as the test above, but directly after registration, with no separate login
        // call.
        register();
        assertEquals(0, call("configWifi", Device.SSID, Uhome.WIFI_PASSWORD).getInt("result"));
        assertEquals(0, call("bindDevice", LOCK, "door", "hall").getInt("result"));
        list(); // after a bind, the device list connects the SDK to the gateway
        uhome.lock.leaveLan();
        waitFor(() -> uSDKDeviceManager.getSingleInstance().getDevice(LOCK) != null
                && uSDKDeviceManager.getSingleInstance().getDevice(LOCK).getNetType() == uSDKDeviceNetTypeConst.NET_REMOTE);
    }

    @Test
    public void disconnectDeviceDisconnectsIt() throws Throwable {
        connect();
        assertEquals(0, call("disconnectDevice", LOCK).getInt("result"));
        // The disconnect is confirmed only when the status goes back to -1.
        waitFor(() -> status() == -1);
    }

    @Test
    public void getDeviceStatusOfAnUnknownDeviceIsNotConnected() throws Throwable {
        start();
        // An id the SDK does not know reads as not connected rather than as a failure.
        assertEquals(-1, status("0007FFFFFFFF"));
    }

    @Test
    public void openDoorByPasswordOpensOnlyForTheRightPassword() throws Throwable {
        connect();
        JSONObject wrong = call("openDoorByPassword", LOCK, "654321");
        // A wrong password answers -1 and the lock's opening count stays at 0.
        assertEquals(-1, wrong.getInt("result"));
        assertEquals(0, uhome.lock.openings());
        assertEquals(0, call("openDoorByPassword", LOCK, Uhome.LOCK_PASSWORD).getInt("result"));
        assertEquals(1, uhome.lock.openings());
    }

    @Test
    public void openDoorByPasswordSendsThePasswordAsLengthAndHexGroups() throws Throwable {
        connect();
        call("openDoorByPassword", LOCK, "123456");
        // The length is 6, and each group of four digits is read as hex: "1234" is 0x1234 = 4660,
        // the short group "56" is padded to "5600" = 0x5600 = 22016, and empty groups are 0.
        assertEquals("Remoteopendoorpwd1 [haier_remotepwdlength1=6, haier_remotepwd12341=4660, haier_remotepwd56781=22016,"
                + " haier_remotepwd91011121=0, haier_remotepwd131415161=0]", uhome.lock.lastOperation());
    }

    @Test
    public void setTempPasswordGivesAPasswordForSoManyOpenings() throws Throwable {
        connect();
        assertEquals(0, call("setTempPassword", LOCK, "4455", "", "1").getInt("result"));
        // "4455" read as hex is 0x4455 = 17493, and the last field carries the final argument "1",
        // the number of openings allowed.
        assertEquals("Tmpopendoorpwd1 [haier_temppwdlength1=4, haier_temppwd12341=17493, haier_temppwd56781=0,"
                + " haier_temppwd91011121=0, haier_temppwd131415161=1]", uhome.lock.lastOperation());
        assertEquals(0, call("openDoorByPassword", LOCK, "4455").getInt("result"));
        // The second opening with the same temporary password is refused, because its single
        // opening has been used up.
        assertEquals(-1, call("openDoorByPassword", LOCK, "4455").getInt("result"));
        assertEquals(1, uhome.lock.openings());
    }

    @Test
    public void clearTempPasswordTakesTheTemporaryPasswordAway() throws Throwable {
        connect();
        call("setTempPassword", LOCK, "777", "", "5");
        assertEquals(0, call("clearTempPassword", LOCK).getInt("result"));
        // After clearing, the temporary password no longer opens the lock.
        assertEquals(-1, call("openDoorByPassword", LOCK, "777").getInt("result"));
    }

    @Test
    public void getPhoneInfoGivesTheAppIdAndKey() throws Throwable {
        start();
        JSONObject info = call("getPhoneInfo").getJSONObject("success");
        // The expected id and key are read from the app's manifest meta-data.
        ApplicationInfo app = device.app.getPackageManager().getApplicationInfo(device.app.getPackageName(), PackageManager.GET_META_DATA);
        assertEquals(app.metaData.getString("APP_ID"), info.getString("appId"));
        assertEquals(app.metaData.getString("APP_KEY"), info.getString("appKey"));
    }

    @Test
    public void setDoorEventAnswersEmpty() throws Throwable {
        start();
        String id = "cb" + (++ids);
        host.exec("DoorLockPluginService", "setDoorEvent", new JSONArray().put(id));
        // The callback message is the JSON text of an empty string.
        assertEquals("\"\"", callbacks.get(id));
    }

    @Test
    public void requestsSignedWithAnotherKeyAreRefused() throws Throwable {
        // Changes APP_KEY in the package meta-data before the service starts, so requests go out
        // signed with a key the server does not know and fail with A00001.
        shadowOf(device.app.getPackageManager()).getInternalMutablePackageInfo(device.app.getPackageName())
                .applicationInfo.metaData.putString("APP_KEY", "not-the-registered-key");
        start();
        assertEquals("A00001", call("getRegCode", mobile).getJSONObject("fail").getString("code"));
    }

    private void start() throws Throwable {
        // Every other helper starts from here, and each helper asserts result 0 for its own step.
        assertEquals(0, call("startDoorService").getInt("result"));
    }

    private void register() throws Throwable {
        start();
        call("getRegCode", mobile);
        assertEquals(0, call("registAndLogin", "secret1", code()).getInt("result"));
    }

    private void login() throws Throwable {
        register();
        assertEquals(0, call("login", mobile, "secret1").getInt("result"));
    }

    private void loginWithLock() throws Throwable {
        login();
        assertEquals(0, call("configWifi", Device.SSID, Uhome.WIFI_PASSWORD).getInt("result"));
    }

    private void bind() throws Throwable {
        loginWithLock();
        assertEquals(0, call("bindDevice", LOCK, "door", "hall").getInt("result"));
    }

    private void connect() throws Throwable {
        bind();
        assertEquals(0, call("connectDevice", LOCK).getInt("result"));
        waitFor(() -> status() == 0);
    }

    /** The lock's row in the offline list (other processes' locks may show there too), or null. */
    private JSONObject offline() throws Exception {
        // call throws Throwable but Callable may only throw Exception, so the error is wrapped to
        // keep this usable inside waitFor.
        try {
            JSONArray rows = call("findOfflineDeviceList").getJSONObject("success").getJSONArray("list");
            for (int i = 0; i < rows.length(); i++) {
                if (LOCK.equals(rows.getJSONObject(i).getString("id"))) {
                    return rows.getJSONObject(i);
                }
            }
            return null;
        } catch (Throwable e) {
            throw new Exception(e);
        }
    }

    private JSONArray list() throws Throwable {
        return call("findDeviceList").getJSONObject("success").getJSONArray("list");
    }

    private int status() throws Exception {
        return status(LOCK);
    }

    private int status(String deviceId) throws Exception {
        try {
            // This is wrapped the same way as offline() so it can be polled inside waitFor.
            return call("getDeviceStatus", deviceId).getJSONObject("success").getInt("status");
        } catch (Throwable e) {
            throw new Exception(e);
        }
    }

    private String code() {
        synchronized (sms) {
            return sms.get(mobile);
        }
    }

    private JSONObject call(String action, String... args) throws Throwable {
        // The callback id goes first in the argument array and the action's own arguments follow
        // it.
        String id = "cb" + (++ids);
        JSONArray array = new JSONArray().put(id);
        for (String a : args) {
            array.put(a);
        }
        host.exec("DoorLockPluginService", action, array);
        // The reply can come after the main looper runs posted work, so waitFor both polls and
        // advances the looper.
        waitFor(() -> {
            synchronized (callbacks) {
                return callbacks.containsKey(id);
            }
        });
        synchronized (callbacks) {
            return new JSONObject(callbacks.get(id));
        }
    }

    /**
     * Polls every 10 ms and advances the main looper by 10 ms each time, so work posted to the
     * main thread keeps running. It fails the test after 20 seconds.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }
}
