/*
 * Exercises SmartDeviceManager and SmartClient against a SmartGateway on loopback. Each test
 * starts the gateway, destroys the manager singleton so it is back to STATE_UNSTART, and builds a
 * fresh SmartClient whose SmartApi is a Thermostat over the test's values map. The tests then call
 * init, addSession, device adds and removes, authorization and logout through the blocking call
 * helper. They also drive the gateway's read, operate, pair, message and drop requests to see what
 * the client's callback and the manager's listener answer. Attribute state lives in that shared
 * map: gateway writes reach it through the Thermostat, and assertions read it back.
 */
package com.galdarix.uhome.usdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.galdarix.uhome.usdk.api.interfaces.DeviceListener;
import com.galdarix.uhome.usdk.api.interfaces.IuSDKCallback;
import com.galdarix.uhome.usdk.api.interfaces.SmartApi;

import devicehost.SmartGateway;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The smart-device API as a caller uses it (SmartDeviceManager, SmartClient, SmartApi), with a
 * smart gateway stand-in on loopback in the place of the cloud.
 */
@RunWith(RobolectricTestRunner.class)
public class SmartDeviceManagerTest {
    private static final String PK = "pk-thermostat";
    private static final String OWNER = "user-1";

    /**
     * The manager is a singleton shared by all tests, which is why both setUp and tearDown destroy
     * it.
     */
    private final SmartDeviceManager manager = SmartDeviceManager.getInstance();
    /**
     * JUnit makes a new test instance for each test, so this map starts empty every time and then
     * holds only temperature, which leaves humidity unknown for the -1 cases.
     */
    private final Map<String, String> values = new HashMap<>();
    private SmartGateway gateway;
    private SmartClient client;

    @Before
    public void setUp() throws Exception {
        gateway = new SmartGateway().start();
        // Destroy runs first and must answer RET_USDK_OK even with no init before it, so each test
        // begins unstarted whatever an earlier test left.
        assertEquals(uSDKErrorConst.RET_USDK_OK, call(cb -> manager.destroy(cb)));
        values.put("temperature", "21");
        client = new SmartClient(PK, "TH0001", "token-1", gateway.url(), OWNER);
        client.setSmartCallback(new Thermostat(values));
    }

    @After
    public void tearDown() throws Exception {
        // The error code is not compared here; call only requires some answer within 15 s.
        call(cb -> manager.destroy(cb));
        gateway.stop();
    }

    @Test
    public void callsBeforeInitFailWithNotCallInit() throws Exception {
        // Without init, both calls answer ERR_USDK_NOT_CALL_INIT, the state stays unstarted and
        // the product key never goes online at the gateway.
        assertEquals(uSDKErrorConst.ERR_USDK_NOT_CALL_INIT, call(cb -> manager.addSession(client, cb)));
        assertEquals(uSDKErrorConst.ERR_USDK_NOT_CALL_INIT, call(cb -> manager.logout(cb)));
        assertEquals(uSDKState.STATE_UNSTART, manager.getState());
        assertFalse(gateway.online(PK));
    }

    @Test
    public void initStartsTheSdk() throws Exception {
        // An empty second argument is refused with ERR_USDK_INVALID_PARAM and leaves the state
        // unstarted.
        assertEquals(uSDKErrorConst.ERR_USDK_INVALID_PARAM, call(cb -> manager.init(RuntimeEnvironment.getApplication(), "", "key", "1.0", cb)));
        assertEquals(uSDKState.STATE_UNSTART, manager.getState());
        init();
        assertEquals(uSDKState.STATE_STARTED, manager.getState());
    }

    @Test
    public void addSessionLogsThePhoneInAsTheDevice() throws Exception {
        init();
        assertEquals(uSDKErrorConst.RET_USDK_OK, call(cb -> manager.addSession(client, cb)));
        assertTrue(gateway.online(PK));
        // getSession is keyed by product key and gives back the very client that was added.
        assertSame(client, manager.getSession(PK));

        SmartClient noGateway = new SmartClient("pk-other", "TH0002", "token-1", "tcp://127.0.0.1:1", OWNER);
        assertEquals(uSDKErrorConst.ERR_USDK_SEND_DATA_TO_SERVER, call(cb -> manager.addSession(noGateway, cb)));
        assertNull(manager.getSession("pk-other"));
    }

    @Test
    public void addedDevicesAreFoundAndRemovedOnesLost() throws Exception {
        session();
        // Each entry pairs a device key with a 32-character ID, which both the gateway and the
        // manager store under that key.
        ArrayList<SmartDeviceEntry> devices = new ArrayList<>(Arrays.asList(new SmartDeviceEntry("TH0001", "0123456789abcdef0123456789abcdef")));
        assertEquals(uSDKErrorConst.RET_USDK_OK, call(cb -> client.addDevices(devices, cb)));
        assertEquals("0123456789abcdef0123456789abcdef", gateway.devices(PK).get("TH0001"));
        assertEquals("0123456789abcdef0123456789abcdef", manager.getSmartDevice("TH0001").getUplusId());

        // Removing with the same list empties the gateway's map for PK and makes getSmartDevice
        // answer null.
        assertEquals(uSDKErrorConst.RET_USDK_OK, call(cb -> client.removeDevices(devices, cb)));
        assertTrue(gateway.devices(PK).isEmpty());
        assertNull(manager.getSmartDevice("TH0001"));
    }

    @Test
    public void remoteReadAndWriteAreAnsweredThroughTheSmartClient() throws Exception {
        session();
        // The gateway asks as OWNER, the user the client was built with; result 0 and value "21"
        // are what Thermostat.readValue gives for a known attribute.
        JSONObject read = gateway.read(OWNER, PK, "temperature");
        assertEquals(0, read.getInt("result"));
        assertEquals("21", read.getString("value"));

        // operate changes the shared map, so the next read already sees "25".
        assertEquals(0, gateway.operate(OWNER, PK, "temperature", "25").getInt("result"));
        assertEquals("25", values.get("temperature"));
        assertEquals("25", gateway.read(OWNER, PK, "temperature").getString("value"));

        // humidity is not in the map, so both read and operate answer -1.
        assertEquals(-1, gateway.read(OWNER, PK, "humidity").getInt("result"));
        assertEquals(-1, gateway.operate(OWNER, PK, "humidity", "40").getInt("result"));
    }

    @Test
    public void aPairRequestIsAnsweredWithTheAppsPairList() throws Exception {
        session();
        Map<String, String> asked = new HashMap<>();
        asked.put("SW01", "switch");
        // The action and the key/value map reach Thermostat.pair, which answers each entry with
        // the action prefixed to its value: SW01 with "switch" becomes "bind:switch".
        JSONObject paired = gateway.pair(OWNER, PK, "bind", asked);
        assertEquals(0, paired.getInt("result"));
        assertEquals("[{\"key\":\"SW01\",\"value\":\"bind:switch\"}]", paired.getJSONArray("pairs").toString());
    }

    @Test
    public void authorizedUsersMayUseTheDeviceUntilRevoked() throws Exception {
        session();
        // Before authorize, the gateway throws Refused for guest.
        refused("guest");
        assertEquals(uSDKErrorConst.RET_USDK_OK, call(cb -> client.authorize("https://example.invalid/guest", "guest", cb)));
        // Once authorized, guest reads the same "21" as the owner.
        assertEquals("21", gateway.read("guest", PK, "temperature").getString("value"));

        assertEquals(uSDKErrorConst.RET_USDK_OK, call(cb -> client.revokeAuthorization("guest", cb)));
        refused("guest");
        // A second revoke for a user no longer authorized answers ERR_USDK_INVALID_PARAM.
        assertEquals(uSDKErrorConst.ERR_USDK_INVALID_PARAM, call(cb -> client.revokeAuthorization("guest", cb)));
    }

    @Test
    public void logoutEndsTheSessionsAndDestroyStopsTheSdk() throws Exception {
        session();
        // Logout ends every session but leaves the SDK started, and the ended client's calls then
        // answer ERR_USDK_UNSTARTED; only destroy returns the manager to STATE_UNSTART and makes
        // addSession answer ERR_USDK_NOT_CALL_INIT again.
        assertEquals(uSDKErrorConst.RET_USDK_OK, call(cb -> manager.logout(cb)));
        assertTrue(manager.getSessions().isEmpty());
        assertEquals(uSDKErrorConst.ERR_USDK_UNSTARTED, call(cb -> client.authorize("u", "guest", cb)));
        assertEquals(uSDKState.STATE_STARTED, manager.getState());

        assertEquals(uSDKErrorConst.RET_USDK_OK, call(cb -> manager.destroy(cb)));
        assertEquals(uSDKState.STATE_UNSTART, manager.getState());
        assertEquals(uSDKErrorConst.ERR_USDK_NOT_CALL_INIT, call(cb -> manager.addSession(client, cb)));
    }

    @Test
    public void theListenerHearsBusinessMessagesAndBrokenSessions() throws Exception {
        // Each callback offers a string tagged with its kind, so each poll shows which callback
        // fired and in what order.
        BlockingQueue<String> heard = new ArrayBlockingQueue<>(4);
        // The listener is set on the singleton before init and the session, so it is in place for
        // the whole session.
        manager.setListener(new DeviceListener() {
            @Override
            public void onSmartError(int errorCode) {
                heard.offer("error " + errorCode);
            }

            @Override
            public void onSessionException(String session) {
                heard.offer("session " + session);
            }

            @Override
            public void onBusinessMessage(String message) {
                heard.offer("message " + message);
            }
        });
        session();
        gateway.message(PK, "filter needs cleaning");
        assertEquals("message filter needs cleaning", heard.poll(10, TimeUnit.SECONDS));
        // Dropping PK at the gateway makes the listener hear onSessionException with the product
        // key as the session name.
        gateway.drop(PK);
        assertEquals("session " + PK, heard.poll(10, TimeUnit.SECONDS));
    }

    /**
     * Passes only when gateway.read throws SmartGateway.Refused; any answer fails the test, and
     * any other exception propagates.
     */
    private void refused(String user) throws Exception {
        try {
            gateway.read(user, PK, "temperature");
            fail(user + " read the device");
        } catch (SmartGateway.Refused expected) {
            // the gateway refuses a user the device did not authorize
        }
    }

    private void init() throws Exception {
        assertEquals(uSDKErrorConst.RET_USDK_OK, call(cb -> manager.init(RuntimeEnvironment.getApplication(), "MB-APP-0001", "app-key", "1.0", cb)));
    }

    /**
     * Runs init and then addSession, both asserted OK, and requires the session to be found under
     * PK; most tests here start from this point.
     */
    private void session() throws Exception {
        init();
        assertEquals(uSDKErrorConst.RET_USDK_OK, call(cb -> manager.addSession(client, cb)));
        assertNotNull(manager.getSession(PK));
    }

    /** The app's side of the device: its attribute values. */
    static class Thermostat implements SmartApi {
        /**
         * The map is held by reference, not copied, so a write made here shows in the caller's map
         * and the caller's own entries are what reads see.
         */
        private final Map<String, String> values;

        Thermostat(Map<String, String> values) {
            this.values = values;
        }

        @Override
        public SmartReadRsp readValue(String productKey, int sn, String attribute) {
            // Each response is built with the request's sn.
            SmartReadRsp rsp = new SmartReadRsp(sn);
            String value = values.get(attribute);
            // A missing attribute gives -1 and a null value; a present one gives 0 and its value.
            rsp.setResultCode(value == null ? -1 : 0);
            rsp.setValue(value);
            return rsp;
        }

        @Override
        public BaseSmartRsp operate(String productKey, int sn, String attribute, String value) {
            BaseSmartRsp rsp = new BaseSmartRsp(sn);
            // Only attributes already in the map can be written; an unknown one is not added and
            // answers -1.
            if (values.containsKey(attribute)) {
                values.put(attribute, value);
                rsp.setResultCode(0);
            } else {
                rsp.setResultCode(-1);
            }
            return rsp;
        }

        @Override
        public SmartOpRsp pair(String productKey, int sn, String action, ArrayList<SmartDeviceEntry> entries) {
            SmartOpRsp rsp = new SmartOpRsp(sn);
            ArrayList<SmartDeviceEntry> pairs = new ArrayList<>();
            for (SmartDeviceEntry entry : entries) {
                // Each pair keeps the entry's key and prefixes its value with the action and a
                // colon; an empty entry list gives an empty pair list, still with result 0.
                pairs.add(new SmartDeviceEntry(entry.getKey(), action + ":" + entry.getValue()));
            }
            rsp.setPairList(pairs);
            rsp.setResultCode(0);
            return rsp;
        }

        @Override
        public void writeBytes(String productKey, String deviceId, byte[] data) {
        }

        @Override
        public void writeInt(String productKey, String sn, int value) {
        }

        @Override
        public void writeCode(String productKey, int sn, int type) {
        }
    }

    private interface Call {
        void run(IuSDKCallback callback) throws Exception;
    }

    /**
     * Blocks on a callback result: one answer fits in the queue, it is waited for up to 15 s, and
     * a missing answer fails with "no answer".
     */
    private static uSDKErrorConst call(Call call) throws Exception {
        BlockingQueue<uSDKErrorConst> result = new ArrayBlockingQueue<>(1);
        call.run(result::offer);
        uSDKErrorConst r = result.poll(15, TimeUnit.SECONDS);
        assertNotNull("no answer", r);
        return r;
    }
}
