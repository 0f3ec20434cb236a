/*
 * Integration tests that reach the SDK through its managers, view-models and the plugin host,
 * against in-process servers for the cloud, appliances and gateways. Asynchronous answers are
 * gathered by small collector classes and read through await, which runs the main looper in step
 * with real time until a condition holds or 30 s pass. A typical test clears the shared cloud,
 * registers and logs in a fresh account, acts, checks callbacks against the cloud's or the local
 * database's state, and logs out, waiting until the SDK context reports it. The SDK and its
 * database live for the whole process, so state carries from test to test in name order.
 */
package com.branoro.msmartsdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Bundle;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.branoro.msmartsdk.openapi.common.MSmartCallback;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;

import devicehost.MSmartCloud;
import devicehost.MSmartGateway;

import io.dcloud.common.util.JSUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import com.branoro.msmartsdk.access.SDKContext;
import com.branoro.msmartsdk.access.dao.DBManager;
import com.branoro.msmartsdk.access.entity.Device;
import com.branoro.msmartsdk.business.internal.MSmartEventCenter;
import com.branoro.msmartsdk.openapi.MSmartSDK;
import com.branoro.msmartsdk.openapi.MSmartUserDeviceManager;
import com.branoro.msmartsdk.openapi.MSmartUserManager;
import com.branoro.msmartsdk.openapi.event.MSmartEvent;
import com.branoro.msmartsdk.openapi.event.MSmartEventListener;

import devicehost.PluginHost;
import com.branoro.msmartsdk.access.common.UartDatagram;
import com.branoro.msmartsdk.access.local.DeviceChannel;
import com.branoro.msmartsdk.access.local.DeviceSocket;
import com.branoro.msmartsdk.access.local.UDPDatagramManager;
import com.branoro.msmartsdk.business.internal.DevicePoolManager;
import com.branoro.msmartsdk.openapi.MSmartDeviceManager;
import devicehost.MSmartAppliance;
import java.util.Random;
import java.util.concurrent.atomic.AtomicReference;

import com.branoro.msmartsdk.access.entity.SubDevice;
import com.branoro.msmartsdk.b2blibs.gateway.GWSubDeviceBean;
import com.branoro.msmartsdk.b2blibs.gateway.http.DeviceNew;
import com.branoro.msmartsdk.b2blibs.viewmodel.GatewayVM;
import com.branoro.msmartsdk.b2blibs.viewmodel.ServerVM;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's jobs as the app reaches them: its start by MediaDoorLockPlugin's init, push messages,
 * and the cloud jobs against the stand-in cloud. The SDK is one per process, so the tests run in
 * order and use the SDK the first one started.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MSmartSdkTest {

    /**
     * a_ sorts first under NAME_ASCENDING, so it starts the SDK that every later test uses; tests
     * such as d_ and g_ only call getSDKManager, which would throw IllegalStateException if this
     * one ran later.
     */
    @Test
    public void a_pluginInitStartsTheSdk() throws Exception {
        devicehost.Device device = new devicehost.Device();
        try {
            // This call comes before any init, so both the exception type and its exact message
            // are part of what is checked.
            MSmartSDK.getInstance().getSDKManager(MSmartSDK.USER_MANAGER_NAME);
            fail("managers before init");
        } catch (IllegalStateException expected) {
            assertEquals("MSmartSDk was not initialized", expected.getMessage());
        }

        // Loading the plugin feature is the only init step taken; the asserts after it check its
        // effects: managers by name, the MSMART_SDK3 database and the Wi-Fi monitors of both
        // network layers.
        PluginHost host = new PluginHost(device.app, () -> null);
        host.feature("MediaDoorLockPlugin");

        assertTrue(MSmartSDK.getInstance().getSDKManager("USER_MANAGER") instanceof MSmartUserManager);
        assertTrue(MSmartSDK.getInstance().getSDKManager(MSmartSDK.DEVICE_MANAGER_NAME) instanceof MSmartUserDeviceManager);
        try {
            // A manager name this build does not provide throws IllegalArgumentException rather
            // than returning null.
            MSmartSDK.getInstance().getSDKManager(MSmartSDK.FAMILY_MANAGER_NAME);
            fail("no family manager in this build");
        } catch (IllegalArgumentException expected) {
        }
        assertTrue(device.app.getDatabasePath("MSMART_SDK3").exists());
        assertNotNull(com.branoro.msmartsdk.common.network.network.NetworkMonitor.getInstance().getWifiMonitor());
        assertTrue(com.branoro.msmartsdk.common.network.network.NetworkMonitor.getInstance().getWifiMonitor().isWifiEnabled());
        assertNotNull(com.branoro.msmartsdk.b2blibs.common.network.NetworkMonitor.getInstance().getWifiMonitor());

        // GatewayVM started the push manager: the scan port event reaches MSmartSDK
        Bundle port = new Bundle();
        port.putInt("port", 40123);
        // Event 4106 carries the port under the "port" key of its Bundle; after dispatch getPort
        // must report that same number.
        MSmartEventCenter.getInstance().dispatchSDKEvent(new MSmartEvent(4106, "udp port", port));
        assertEquals(40123, MSmartSDK.getInstance().getPort());
    }

    /**
     * b_ seeds the database directly and feeds push messages by hand, so it needs no cloud; user
     * "1001" is put on the context because a push addressed to another user is ignored, as checked
     * below.
     */
    @Test
    public void b_pushMessagesUpdateTheDatabaseAndRaiseEvents() throws Exception {
        final List<MSmartEvent> events = new ArrayList<>();
        MSmartEventListener listener = new MSmartEventListener() {
            @Override
            public void onSDKEventNotify(MSmartEvent event) {
                events.add(event);
            }
        };
        MSmartSDK.getInstance().registerSDKEvent(listener);
        SDKContext.getInstance().setUserID("1001");
        // The seeded device has SN "SN0001" and id "77"; the pushes below find it by applianceId,
        // and the deletion push names its SN as well.
        Device device = new Device("SN0001", "77", "Hall AC", "vendor_ac_0001", "ac", "0", "1");
        DBManager.getInstance().getDeviceDao().add(device);
        try {
            // A push is a JSON object whose "message" holds four ';'-separated fields: type,
            // target user id, a JSON body and a last field; the escaped quotes are the body's own
            // JSON inside the outer string.
            MSmartSDK.getInstance().handlePushMessage("{\"message\":\"appliance/online/status/on;1001;{\\\"applianceId\\\":\\\"77\\\"};0\"}");
            assertEquals(1, events.size());
            assertEquals(0x6004, events.get(0).getEventCode());
            assertEquals("77", events.get(0).getExtraData().getString("deviceID"));
            assertEquals("Hall AC", events.get(0).getExtraData().getString("deviceName"));
            // One online push must both raise exactly one event carrying the stored id and name
            // and mark the device online in the database.
            assertTrue(DBManager.getInstance().getDeviceDao().queryByDeviceID("77").isWanOnline());

            // addressed to another user, too few fields, unknown type: nothing happens
            MSmartSDK.getInstance().handlePushMessage("{\"message\":\"appliance/online/status/off;9999;{\\\"applianceId\\\":\\\"77\\\"};0\"}");
            // This one has only three ';' fields, one short of the four each accepted push here
            // carries.
            MSmartSDK.getInstance().handlePushMessage("{\"message\":\"appliance/online/status/off;1001;{\\\"applianceId\\\":\\\"77\\\"}\"}");
            MSmartSDK.getInstance().handlePushMessage("{\"message\":\"appliance/unknown;1001;{};0\"}");
            // Still one event, and the device still online: none of the three pushes above changed
            // anything.
            assertEquals(1, events.size());
            assertTrue(DBManager.getInstance().getDeviceDao().queryByDeviceID("77").isWanOnline());

            // The owner-deletion push removes the record found by applianceId and reports the SN
            // from its body in the event.
            MSmartSDK.getInstance().handlePushMessage("{\"message\":\"appliance/owner/delete;1001;{\\\"applianceId\\\":\\\"77\\\",\\\"sn\\\":\\\"SN0001\\\"};0\"}");
            assertEquals(2, events.size());
            assertEquals(0x6021, events.get(1).getEventCode());
            assertEquals("SN0001", events.get(1).getExtraData().getString("sn"));
            assertNull(DBManager.getInstance().getDeviceDao().queryByDeviceID("77"));
        } finally {
            // Listeners sit on the process-wide SDK, so each test removes its own in finally to
            // keep it from collecting later tests' events.
            MSmartSDK.getInstance().removeSDKEvent(listener);
        }
    }

    /** Runs the main looper, its clock going as the real one, until the condition holds (30 s at most: suites may run side by side). */
    private static void await(BooleanSupplier condition) throws Exception {
        // The deadline is in System.nanoTime, 30 s of real time, however far the looper's own
        // clock has been moved meanwhile.
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(30);
        // The condition is checked before any pause, so one already true returns at once without
        // running the looper; a condition with side effects, such as a registration attempt, is
        // retried every round until it returns true.
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > end) {
                fail("timed out");
            }
            Thread.sleep(10);
            // The sleep gives background threads real time, then the main looper's clock moves by
            // the same 10 ms, so timeouts posted there fire about when they would on a phone.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
        }
    }

    /** Collects what a callback is given: "ok" (or the data) or the error. */
    static class Result<T> implements MSmartCallback, MSmartDataCallback<T> {
        /**
         * Written by callbacks on whatever thread the SDK answers on and read by get() on the test
         * thread, hence volatile; null means no answer yet, so onComplete(T) given null data looks
         * like no answer and get() times out, the case Steps handles.
         */
        volatile Object value;

        @Override
        public void onComplete() {
            // Completion without data stores "ok", the marker the tests compare against.
            value = "ok";
        }

        @Override
        public void onComplete(T data) {
            value = data;
        }

        @Override
        public void onError(MSmartErrorMessage error) {
            value = error;
        }

        /**
         * Waits until any callback has stored a value and returns it; a later callback overwrites
         * it, so a Result serves one answer unless the test clears value itself, as z4c does.
         */
        Object get() throws Exception {
            await(() -> value != null);
            return value;
        }
    }

    /**
     * 28 characters; sn() appends four digits to make the 32-character SN, and substring(28)
     * recovers just those digits when a test builds an SSID of its own.
     */
    private static final String SN_PREFIX = "000000P0000000Q1B88C0A5A5A5A";

    /**
     * Set by startLan for the LAN tests (the z ones), which reach the managers through these
     * fields; other tests use locals.
     */
    private MSmartUserManager users;
    private MSmartUserDeviceManager devices;

    /** The LAN jobs run last, each with an account of its own. */
    private void startLan(String email) throws Exception {
        // Each LAN test builds a new device, loads the plugin feature again and touches the shared
        // cloud before its account is made.
        devicehost.Device device = new devicehost.Device();
        new PluginHost(device.app, () -> null).feature("MediaDoorLockPlugin");
        MSmartCloud.shared();
        users = (MSmartUserManager) MSmartSDK.getInstance().getSDKManager(MSmartSDK.USER_MANAGER_NAME);
        devices = (MSmartUserDeviceManager) MSmartSDK.getInstance().getSDKManager(MSmartSDK.DEVICE_MANAGER_NAME);
        Result<Void> register = new Result<>();
        users.registerWithEmail(email, "lan-pass", "1", register);
        // The registration's answer is awaited but not checked, so an account already registered
        // under the email does not stop the test; only the login must succeed.
        register.get();
        Result<Void> login = new Result<>();
        users.loginWithAccount(email, "lan-pass", new Bundle(), login);
        assertEquals("ok", login.get());
    }

    private void endLan() throws Exception {
        // The SDK context may leave the logged-in state after logout returns, so the wait keeps
        // the next test's login from overlapping this session.
        users.logout();
        await(() -> !SDKContext.getInstance().isLogined());
    }

    private static String sn() {
        // %04d keeps the suffix four digits, e.g. 7 becomes "0007"; values are random in 0 to
        // 9999, so two draws can give the same SN.
        return SN_PREFIX + String.format("%04d", new Random().nextInt(10000));
    }

    /** Registers (if new) and logs in through the user manager. */
    private static MSmartUserManager login(String account, String password) throws Exception {
        // Like startLan, the register answer is awaited and ignored, so an existing account still
        // logs in; the manager is returned so callers can read the user id from it.
        MSmartUserManager users = (MSmartUserManager) MSmartSDK.getInstance().getSDKManager(MSmartSDK.USER_MANAGER_NAME);
        Result<Void> register = new Result<>();
        users.registerWithEmail(account, password, "1", register);
        register.get();
        Result<Void> login = new Result<>();
        users.loginWithAccount(account, password, new Bundle(), login);
        assertEquals("ok", login.get());
        return users;
    }

    private static void logout(MSmartUserManager users) throws Exception {
        // The same wait as endLan, for tests that hold their manager in a local.
        users.logout();
        await(() -> !SDKContext.getInstance().isLogined());
    }

    /**
     * m1_ clears the cloud and gives it an observer that records each message it sends as a line,
     * so the reset mail can be found in the list.
     */
    @Test
    public void m1_mailResetProfileMobileAndPhoto() throws Exception {
        MSmartCloud cloud = MSmartCloud.shared();
        cloud.clear();
        new devicehost.Device();
        final List<String> sent = new java.util.concurrent.CopyOnWriteArrayList<>();
        // Replaced by a no-op in finally, so later tests' cloud traffic does not keep growing this
        // list.
        cloud.setObserver(sent::add);
        try {
            MSmartUserManager users = login("hana@example.com", "hana-1");
            Result<Void> reset = new Result<>();
            users.resetPwdByEmail("hana@example.com", reset);
            assertEquals("ok", reset.get());
            assertTrue(sent.contains("mail hana@example.com reset link"));
            Result<Void> nobody = new Result<>();
            users.resetPwdByEmail("nobody@example.com", nobody);
            // An address with no account is refused with sub-code 3102, read as the sub-code, not
            // the main code.
            assertEquals(3102, ((MSmartErrorMessage) nobody.get()).getSubErrorCode());

            Result<Void> info = new Result<>();
            // The boolean argument is checked below through the search, where userSex reads "2";
            // no assertion reads back the "30".
            users.modifyUserInfo("Hana", false, "30", "Main St 1", "555-0101", "hello", info);
            assertEquals("ok", info.get());
            Result<Void> sms = new Result<>();
            // The SMS code is requested with type "3" before the mobile change; cloud.smsCode then
            // returns the code it issued for the number.
            users.getVerifyCodeBySMS("13800000044", "3", sms);
            assertEquals("ok", sms.get());
            Result<Void> wrongCode = new Result<>();
            // Picks a code certain to differ from the real one: if the cloud issued "000000" the
            // test sends "1", otherwise it sends "000000"; either way the cloud must answer 3104.
            users.modifyUserMobile(users.getUserID(), "13800000044", "000000".equals(cloud.smsCode("13800000044")) ? "1" : "000000", wrongCode);
            assertEquals(3104, ((MSmartErrorMessage) wrongCode.get()).getSubErrorCode());
            Result<Void> mobile = new Result<>();
            users.modifyUserMobile(users.getUserID(), "13800000044", cloud.smsCode("13800000044"), mobile);
            assertEquals("ok", mobile.get());
            java.io.File picture = java.io.File.createTempFile("hana", ".png");
            // The file holds just the four PNG signature bytes; the returned URL must end with the
            // temp file's own name.
            java.nio.file.Files.write(picture.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
            Result<Bundle> photo = new Result<>();
            users.uploadUserProfilePhoto(picture.getPath(), photo);
            String url = ((Bundle) photo.get()).getString("profilePicUrl");
            assertTrue(url, url.endsWith("/" + picture.getName()));

            // the cloud finds the account by its new mobile, with the profile as modified
            Result<Bundle> search = new Result<>();
            // The search goes by the new mobile number, so it also proves the mobile change
            // reached the cloud.
            users.searchUserByAccount("13800000044", search);
            Bundle hana = (Bundle) search.get();
            assertEquals("hana@example.com", hana.getString("userEmail"));
            assertEquals("Hana", hana.getString("userNickName"));
            assertEquals("2", hana.getString("userSex"));
            assertEquals("Main St 1", hana.getString("userAddress"));
            assertEquals("555-0101", hana.getString("userPhone"));
            assertEquals("hello", hana.getString("userSignature"));
            assertEquals(url, hana.getString("userPicUrl"));
            logout(users);
        } finally {
            cloud.setObserver(line -> { });
        }
    }

    @Test
    public void m2_bindInfoModifyByIdLocalTypeNamesAndGatewayList() throws Exception {
        MSmartCloud cloud = MSmartCloud.shared();
        cloud.clear();
        new devicehost.Device();
        MSmartUserManager users = login("kai@example.com", "kai-1");
        MSmartUserDeviceManager devices = (MSmartUserDeviceManager) MSmartSDK.getInstance().getSDKManager(MSmartSDK.DEVICE_MANAGER_NAME);
        Result<Object> bind = new Result<>();
        // Binds an SN the local database does not hold; the cloud's first device for the account
        // then supplies the id every later call here uses.
        devices.activeDeviceBySn("000000P0000000Q1B88C0A5A5A5A0005", "AC", "Kitchen", bind);
        assertEquals("ok", bind.get());
        String id = cloud.devicesOf("kai@example.com").getJSONObject(0).getString("id");

        Result<Bundle> owner = new Result<>();
        // The bind info names the binding user both by id and by account.
        devices.getDeviceBindInfo(id, owner);
        assertEquals(users.getUserID(), ((Bundle) owner.get()).getString("userId"));
        assertEquals("kai@example.com", ((Bundle) owner.get()).getString("userAccount"));

        Result<Void> modify = new Result<>();
        // The new name is checked in the cloud's record and again through getDeviceByID, so both
        // paths see it.
        devices.modifyDeviceInfo(id, "Pantry", "by the door", modify);
        assertEquals("ok", modify.get());
        assertEquals("Pantry", cloud.devicesOf("kai@example.com").getJSONObject(0).getString("name"));
        Result<Bundle> byId = new Result<>();
        devices.getDeviceByID(id, byId);
        assertEquals("Pantry", ((Bundle) byId.get()).getString("deviceName"));
        Result<Bundle> unknown = new Result<>();
        // An id the cloud does not know ends with main error code 16385 rather than a sub-code.
        devices.getDeviceByID("999999", unknown);
        assertEquals(16385, ((MSmartErrorMessage) unknown.get()).getErrorCode());
        // After the bind the local list holds exactly the one device, read with no callback.
        List<Bundle> local = devices.getAllDeviceListFromLocal();
        assertEquals(1, local.size());
        assertEquals("000000P0000000Q1B88C0A5A5A5A0005", local.get(0).getString("SN"));

        Result<List<Bundle>> all = new Result<>();
        // "0xFF" must return 23 entries, while "0xAC" returns a list whose first entry is the air
        // conditioner's name.
        devices.getDeviceTypeName("0xFF", all);
        assertEquals(23, ((List<?>) all.get()).size());
        Result<List<Bundle>> ac = new Result<>();
        devices.getDeviceTypeName("0xAC", ac);
        assertEquals("Air conditioner", ((List<Bundle>) ac.get()).get(0).getString("deviceTypeName"));

        // by id: a device the phone keeps (as a LAN search stores it) is bound by its SN
        DBManager.getInstance().getDeviceDao().add(new Device("000000P0000000Q1B88C0A5A5A5A0006", "0", "Hall", "vendor_ac_0006", "ac", "0", "1"));
        Result<Void> active = new Result<>();
        // Given only the SN of the record seeded above with id "0" and name "Hall", activeDevice
        // binds it, and the cloud's second device carries that local name.
        devices.activeDevice("000000P0000000Q1B88C0A5A5A5A0006", active);
        assertEquals("ok", active.get());
        assertEquals("Hall", cloud.devicesOf("kai@example.com").getJSONObject(1).getString("name"));

        // a gateway's own list: only the device paired with it
        Result<Object> gateway = new Result<>();
        // This is the account's third bind, so the gateway sits at index 2; attachToGateway then
        // pairs the first device with it on the cloud side.
        devices.activeDeviceBySn("0000160000000000GW0000000000B7C8", "16", "Gateway", gateway);
        assertEquals("ok", gateway.get());
        String gatewayId = cloud.devicesOf("kai@example.com").getJSONObject(2).getString("id");
        cloud.attachToGateway(gatewayId, id);
        Result<List<Bundle>> b2b = new Result<>();
        devices.getDeviceListB2B(gatewayId, b2b);
        @SuppressWarnings("unchecked")
        List<Bundle> paired = (List<Bundle>) b2b.get();
        // The gateway's list holds the paired device only, not the gateway itself, with the id and
        // SN of the first bind.
        assertEquals(1, paired.size());
        assertEquals(id, paired.get(0).getString("deviceID"));
        assertEquals("000000P0000000Q1B88C0A5A5A5A0005", paired.get(0).getString("SN"));
        logout(users);
    }

    @Test
    public void m2a_deviceVmAnswersItsCallers() throws Exception {
        MSmartCloud cloud = MSmartCloud.shared();
        cloud.clear();
        new devicehost.Device();
        MSmartUserManager users = login("lea@example.com", "lea-1");
        MSmartUserDeviceManager devices = (MSmartUserDeviceManager) MSmartSDK.getInstance().getSDKManager(MSmartSDK.DEVICE_MANAGER_NAME);
        Result<Object> bind = new Result<>();
        devices.activeDeviceBySn("000000P0000000Q1B88C0A5A5A5A0009", "AC", "Attic", bind);
        assertEquals("ok", bind.get());
        String id = cloud.devicesOf("lea@example.com").getJSONObject(0).getString("id");
        final List<Object> got = new java.util.concurrent.CopyOnWriteArrayList<>();
        // Done implements five callback interfaces and appends each outcome to got: "ok" for plain
        // completion, the bean or list for data, the Error for a failure; step changes are
        // dropped.
        class Done implements com.branoro.msmartsdk.b2blibs.viewmodel.DeviceVM.OnGetDeviceListCallBack,
                com.branoro.msmartsdk.b2blibs.viewmodel.DeviceVM.OnGetDeviceInfoCallBack,
                com.branoro.msmartsdk.b2blibs.viewmodel.DeviceVM.OnAddDeviceCallBack,
                com.branoro.msmartsdk.b2blibs.viewmodel.DeviceVM.OnActiveDeviceCallBack,
                com.branoro.msmartsdk.b2blibs.viewmodel.DeviceVM.OnDeleteDeviceCallBack {
            @Override
            public void onComplete(List<com.branoro.msmartsdk.b2blibs.slk.SLKDeviceBean> list) {
                got.add(list);
            }

            @Override
            public void onComplete(com.branoro.msmartsdk.b2blibs.slk.SLKBindInfoBean bean) {
                got.add(bean);
            }

            @Override
            public void onComplete(com.branoro.msmartsdk.b2blibs.slk.SLKDeviceBean device) {
                got.add(device);
            }

            @Override
            public void onComplete() {
                got.add("ok");
            }

            @Override
            public void onStepChanged(int step, int result) {
            }

            @Override
            public void onError(com.branoro.msmartsdk.b2blibs.common.Error error) {
                got.add(error);
            }

            /**
             * Takes the list's size when called, waits for one entry beyond it and returns that
             * entry; an answer that lands before the size is taken counts as already seen, so
             * next() then waits for a second answer and times out.
             */
            Object next() throws Exception {
                final int size = got.size();
                await(() -> got.size() > size);
                return got.get(size);
            }
        }
        Done done = new Done();
        com.branoro.msmartsdk.b2blibs.viewmodel.DeviceVM vm = com.branoro.msmartsdk.b2blibs.viewmodel.DeviceVM.getInstance();
        vm.getDeviceListFromServer(done);
        // The server list holds only the device bound at the start of the test.
        List<?> list = (List<?>) done.next();
        assertEquals(1, list.size());
        assertEquals(id, ((com.branoro.msmartsdk.b2blibs.slk.SLKDeviceBean) list.get(0)).getDeviceID());
        vm.getDeviceBindInfo(id, done);
        assertEquals(users.getUserID(), ((com.branoro.msmartsdk.b2blibs.slk.SLKBindInfoBean) done.next()).getUserId());
        // already bound (to this user): the add answers who has it
        vm.addDevice(id, "000000P0000000Q1B88C0A5A5A5A0009", done);
        // The holder is not checked here, only the code.
        assertEquals(16386, ((com.branoro.msmartsdk.b2blibs.common.Error) done.next()).getCode());
        // The Loft record is seeded with id "0", as in m2, so activeDevice can find it by SN.
        DBManager.getInstance().getDeviceDao().add(new Device("000000P0000000Q1B88C0A5A5A5A0010", "0", "Loft", "vendor_ac_0010", "ac", "0", "1"));
        vm.activeDevice("000000P0000000Q1B88C0A5A5A5A0010", done);
        assertEquals("ok", done.next());
        vm.deleteDevice(id, done);
        assertEquals("ok", done.next());
        // Of the two bound devices one was deleted, so the cloud keeps only the one activated from
        // the Loft record.
        assertEquals(1, cloud.devicesOf("lea@example.com").length());
        logout(users);
    }

    @Test
    public void m3_sharingByInvitationAndRequest() throws Exception {
        MSmartCloud cloud = MSmartCloud.shared();
        cloud.clear();
        new devicehost.Device();
        MSmartUserDeviceManager devices = (MSmartUserDeviceManager) MSmartSDK.getInstance().getSDKManager(MSmartSDK.DEVICE_MANAGER_NAME);
        // jack logs in only to learn his user id, which applyDevice and confirmDeviceApply need
        // later, and logs out at once.
        MSmartUserManager users = login("jack@example.com", "jack-1");
        String jack = users.getUserID();
        logout(users);
        login("ivy@example.com", "ivy-1");
        // users.getUserID() now reads ivy's id, as her login came last.
        String ivy = users.getUserID();
        Result<Object> lounge = new Result<>();
        devices.activeDeviceBySn("000000P0000000Q1B88C0A5A5A5A0007", "AC", "Lounge", lounge);
        assertEquals("ok", lounge.get());
        Result<Object> porch = new Result<>();
        devices.activeDeviceBySn("000000P0000000Q1B88C0A5A5A5A0008", "AC", "Porch", porch);
        assertEquals("ok", porch.get());
        // Devices a (Lounge) and b (Porch) are read from the cloud in bind order; only a is
        // offered to jack.
        String a = cloud.devicesOf("ivy@example.com").getJSONObject(0).getString("id");
        String b = cloud.devicesOf("ivy@example.com").getJSONObject(1).getString("id");
        Result<Void> invite = new Result<>();
        devices.inviteDeviceUser(a, "jack@example.com", invite);
        assertEquals("ok", invite.get());
        logout(users);

        // jack takes the invitation and asks for the other device
        login("jack@example.com", "jack-1");
        Result<Void> take = new Result<>();
        // jack accepts the invitation to a, naming the inviter by account.
        devices.confirmDeviceInvitation(a, "ivy@example.com", true, take);
        assertEquals("ok", take.get());
        // adding a device someone else has bound answers who that is
        Steps add = new Steps();
        // Steps is used because addDevice takes a step callback; the answer is an error whose
        // extras name the account that holds b.
        devices.addDevice(b, "000000P0000000Q1B88C0A5A5A5A0008", add);
        MSmartErrorMessage taken = (MSmartErrorMessage) add.get();
        assertEquals(16386, taken.getErrorCode());
        assertEquals("ivy@example.com", ((Bundle) taken.getExtras()).getString("userAccount"));
        Result<Void> ask = new Result<>();
        // jack asks ivy, by user id, for b; until she grants it his own list holds only a, as
        // checked next.
        devices.applyDevice(b, ivy, ask);
        assertEquals("ok", ask.get());
        Result<List<Bundle>> mine = new Result<>();
        devices.getAllDeviceList(mine);
        @SuppressWarnings("unchecked")
        List<Bundle> jacks = (List<Bundle>) mine.get();
        assertEquals(1, jacks.size());
        assertEquals(a, jacks.get(0).getString("deviceID"));
        logout(users);

        login("ivy@example.com", "ivy-1");
        Result<Void> notAsked = new Result<>();
        // jack asked for b, not a, so confirming an application on a is refused with sub-code
        // 3105.
        devices.confirmDeviceApply(a, jack, true, notAsked);
        assertEquals(3105, ((MSmartErrorMessage) notAsked.get()).getSubErrorCode());
        Result<Void> grant = new Result<>();
        devices.confirmDeviceApply(b, jack, true, grant);
        assertEquals("ok", grant.get());
        Result<List<Bundle>> sharedWith = new Result<>();
        // Both devices' user lists are asked for in one call, and two entries are expected in the
        // answer.
        devices.getDeviceUserList(java.util.Arrays.asList(a, b), sharedWith);
        assertEquals(2, ((List<?>) sharedWith.get()).size());
        logout(users);

        // the owner's answer reaches jack as a push: the device joins his database
        login("jack@example.com", "jack-1");
        // Builds the push by hand with jack as target; its body says the request for b was
        // accepted, and handling it must put b into the local database with the cloud's name and
        // give jack a link to b's SN with role "1004".
        MSmartSDK.getInstance().handlePushMessage(new JSONObject().put("message", "appliance/user/ask/share/response;" + jack + ";"
                + new JSONObject().put("applianceId", b).put("userId", jack).put("accept", "1") + ";0").toString());
        assertEquals("Porch", DBManager.getInstance().getDeviceDao().queryByDeviceID(b).getDeviceName());
        assertEquals("1004", DBManager.getInstance().getUserDeviceDao().queryByDeviceAndUser("000000P0000000Q1B88C0A5A5A5A0008", jack).getRoleID());
        logout(users);
    }

    @Test
    public void m4_loginWithSession() throws Exception {
        MSmartCloud.shared().clear();
        new devicehost.Device();
        MSmartUserManager users = login("lea@example.com", "lea-1");
        String session = SDKContext.getInstance().getSessionID();
        String user = users.getUserID();
        // The access token is built from the current data key and the cloud's app key, and the
        // session and user ids are taken from the login just made, so the second loginWithSession
        // below reuses a session the cloud still holds.
        String accessToken = com.branoro.msmartsdk.common.utils.EncodeAndDecodeUtils.getInstance()
                .eaesWithKey(SDKContext.getInstance().getDataKey(), MSmartCloud.APP_KEY);
        // a session the cloud does not know: the sync after login fails and undoes the login
        Result<Void> stale = new Result<>();
        // The failed attempt also ends the earlier login, so the next call must bring it back from
        // the kept session, token and user id alone.
        users.loginWithSession("0123abcd", accessToken, user, stale);
        assertEquals(3106, ((MSmartErrorMessage) stale.get()).getSubErrorCode());
        assertFalse(SDKContext.getInstance().isLogined());

        Result<Void> resumed = new Result<>();
        users.loginWithSession(session, accessToken, user, resumed);
        assertEquals("ok", resumed.get());
        // The resumed login restores the same user id, and updateUserSession then succeeds against
        // the cloud.
        assertEquals(user, users.getUserID());
        Result<Void> update = new Result<>();
        users.updateUserSession(update);
        assertEquals("ok", update.get());
        logout(users);
    }

    @Test
    public void m5_pushesUpdateTheDatabaseFromTheCloud() throws Exception {
        MSmartCloud cloud = MSmartCloud.shared();
        cloud.clear();
        new devicehost.Device();
        MSmartUserDeviceManager devices = (MSmartUserDeviceManager) MSmartSDK.getInstance().getSDKManager(MSmartSDK.DEVICE_MANAGER_NAME);
        MSmartUserManager users = login("nora@example.com", "nora-1");
        // nora logs in only so her id is known; otto then owns the device and shares it with her.
        String nora = users.getUserID();
        logout(users);
        login("otto@example.com", "otto-1");
        final String otto = users.getUserID();
        String sn = "000000P0000000Q1B88C0A5A5A5A0009";
        Result<Object> bind = new Result<>();
        devices.activeDeviceBySn(sn, "AC", "Attic", bind);
        assertEquals("ok", bind.get());
        final String id = cloud.devicesOf("otto@example.com").getJSONObject(0).getString("id");
        Result<Void> invite = new Result<>();
        devices.inviteDeviceUser(id, "nora@example.com", invite);
        assertEquals("ok", invite.get());
        // as if bound from another phone: this one does not know the device yet
        DBManager.getInstance().getDeviceDao().delete(sn);

        final List<Integer> events = new java.util.concurrent.CopyOnWriteArrayList<>();
        MSmartEventListener listener = new MSmartEventListener() {
            @Override
            public void onSDKEventNotify(MSmartEvent event) {
                events.add(event.getEventCode());
            }
        };
        MSmartSDK.getInstance().registerSDKEvent(listener);
        try {
            // Each push is followed by a check of the local database, so each type's effect is
            // tested on its own; push adds "0" as the last field.
            push("appliance/add", otto, new JSONObject().put("applianceId", id).put("homegroupId", ""));
            assertEquals("Attic", DBManager.getInstance().getDeviceDao().queryByDeviceID(id).getDeviceName());
            push("appliance/online/status/off", otto, new JSONObject().put("applianceId", id));
            assertFalse(DBManager.getInstance().getDeviceDao().queryByDeviceID(id).isWanOnline());
            // Accepting the share must record otto and nora as friends and give nora a link to the
            // SN with role "1004".
            push("appliance/user/share/response", otto, new JSONObject().put("applianceId", id).put("userId", nora).put("accept", "1"));
            assertNotNull(DBManager.getInstance().getUserFriendDao().queryByUserAndFriend(otto, nora));
            assertEquals("1004", DBManager.getInstance().getUserDeviceDao().queryByDeviceAndUser(sn, nora).getRoleID());
            // The cancel body names the SN as well as the id; the link found by SN and user must
            // be gone.
            push("appliance/user/share/cancel", otto, new JSONObject().put("applianceId", id).put("sn", sn).put("userId", nora));
            assertNull(DBManager.getInstance().getUserDeviceDao().queryByDeviceAndUser(sn, nora));
            push("appliance/delete", otto, new JSONObject().put("applianceId", id).put("homegroupId", ""));
            assertNull(DBManager.getInstance().getDeviceDao().queryByDeviceID(id));
            // the account logged in elsewhere: this phone logs out
            push("user/login", otto, new JSONObject().put("userId", otto));
            // The logout forced by the login push is awaited before checking that the cloud
            // dropped otto's session.
            await(() -> !SDKContext.getInstance().isLogined());
            assertFalse(cloud.hasSession("otto@example.com"));
            // Over the six pushes the listener must hold exactly these codes in this order; an
            // extra or missing event fails the check.
            assertEquals(java.util.Arrays.asList(0x6002, 0x6005, 0x6011, 0x6009, 0x6003, 0x6020), events);
        } finally {
            MSmartSDK.getInstance().removeSDKEvent(listener);
        }
    }

    @Test
    public void m6_otherPushTypesUpdateDevicesAndFamilies() throws Exception {
        // No login: the user id is set straight on the context, and the database is seeded with a
        // device, its link, family F1 and its membership, so each push below has records to act
        // on.
        SDKContext.getInstance().setUserID("2001");
        DBManager.getInstance().getDeviceDao().add(new Device("SN0002", "78", "Den AC", "vendor_ac_0002", "ac", "0", "1"));
        DBManager.getInstance().getUserDeviceDao().add(new com.branoro.msmartsdk.access.entity.UserDevice("2001", "SN0002"));
        DBManager.getInstance().getFamilyDao().add(new com.branoro.msmartsdk.access.entity.Family("F1"));
        DBManager.getInstance().getUserFamilyDao().add(new com.branoro.msmartsdk.access.entity.UserFamily("2001", "F1"));
        final List<Integer> events = new java.util.concurrent.CopyOnWriteArrayList<>();
        MSmartEventListener listener = new MSmartEventListener() {
            @Override
            public void onSDKEventNotify(MSmartEvent event) {
                events.add(event.getEventCode());
            }
        };
        MSmartSDK.getInstance().registerSDKEvent(listener);
        try {
            // The report's msg is the byte array written as decimal numbers; no database change is
            // checked for it, it counts only in the event list.
            push("appliance/status/report", "2001", new JSONObject().put("applianceId", "78")
                    .put("msg", com.branoro.msmartsdk.common.utils.Util.bytesToDecString(new byte[]{(byte) 0xAA, 0x0B})));
            // activated elsewhere: this build forgets the device
            push("appliance/active", "2001", new JSONObject().put("applianceId", "78").put("oldHomegroupId", "").put("newHomegroupId", "F1"));
            assertNull(DBManager.getInstance().getDeviceDao().queryByDeviceID("78"));
            assertNull(DBManager.getInstance().getUserDeviceDao().queryByDeviceAndUser("SN0002", "2001"));
            // F2 was never seeded: the accepted join must create the membership with role "1002".
            push("homegroup/member/join/response", "2001", new JSONObject().put("homegroupId", "F2").put("accept", "1"));
            assertEquals("1002", DBManager.getInstance().getUserFamilyDao().queryByFamilyIdAndUserId("F2", "2001").getRoleID());
            push("homegroup/member/quit", "2001", new JSONObject().put("homegroupId", "F2").put("userId", "2001"));
            assertNull(DBManager.getInstance().getUserFamilyDao().queryByFamilyIdAndUserId("F2", "2001"));
            // Deleting F1 removes both the family and the membership seeded for it.
            push("homegroup/delete", "2001", new JSONObject().put("homegroupId", "F1"));
            assertNull(DBManager.getInstance().getFamilyDao().query("F1"));
            assertNull(DBManager.getInstance().getUserFamilyDao().queryByFamilyIdAndUserId("F1", "2001"));
            // requests change nothing here; the app is told
            push("appliance/user/ask/share", "2001", new JSONObject().put("applianceId", "78").put("userId", "2002"));
            push("appliance/user/share/send", "2001", new JSONObject().put("applianceId", "78").put("userId", "2002"));
            // Over these seven pushes the listener must hold exactly these codes in this order.
            assertEquals(java.util.Arrays.asList(0x6006, 0x6001, 0x6017, 0x6018, 0x6012, 0x6007, 0x6010), events);
        } finally {
            MSmartSDK.getInstance().removeSDKEvent(listener);
        }
    }

    @Test
    public void m7_accountVmRegistersByMobileAndModifiesTheProfile() throws Exception {
        final MSmartCloud cloud = MSmartCloud.shared();
        cloud.clear();
        new devicehost.Device();
        com.branoro.msmartsdk.b2blibs.viewmodel.AccountVM vm = com.branoro.msmartsdk.b2blibs.viewmodel.AccountVM.getInstance();
        final List<Object> got = new java.util.concurrent.CopyOnWriteArrayList<>();
        // The same collector pattern as in m2a: one class for every callback the account
        // view-model calls here, with next() waiting for one entry beyond the count taken when it
        // is called.
        class Done implements com.branoro.msmartsdk.b2blibs.viewmodel.AccountVM.OnRegisterCallBack,
                com.branoro.msmartsdk.b2blibs.viewmodel.AccountVM.OnLoginCallBack,
                com.branoro.msmartsdk.b2blibs.viewmodel.AccountVM.OnModifyPasswordCallBack,
                com.branoro.msmartsdk.b2blibs.viewmodel.AccountVM.OnGetUserInfoCallBack,
                com.branoro.msmartsdk.b2blibs.viewmodel.AccountVM.OnModifyUserInfoCallBack,
                com.branoro.msmartsdk.b2blibs.viewmodel.AccountVM.OnModifyUserProfileCallBack {
            @Override
            public void onComplete() {
                got.add("ok");
            }

            @Override
            public void onComplete(com.branoro.msmartsdk.b2blibs.slk.SLKAccountBean bean) {
                got.add(bean);
            }

            @Override
            public void onError(com.branoro.msmartsdk.b2blibs.common.Error error) {
                got.add(error);
            }

            Object next() throws Exception {
                final int size = got.size();
                await(() -> got.size() > size);
                return got.get(size);
            }
        }
        Done done = new Done();
        // no callback here (m7a has one); the SMS carries the code
        vm.getRegisterVerifyCode("13800000045", null);
        // With no callback the only sign of the request is the cloud's stored code, so the wait
        // polls smsCode until it appears.
        await(() -> cloud.smsCode("13800000045") != null);
        vm.registerWithMobileNumber("13800000045", "pia-1", cloud.smsCode("13800000045"), "Pia", done);
        assertEquals("ok", done.next());
        vm.login("13800000045", "pia-1", done);
        assertEquals("ok", done.next());

        Bundle profile = new Bundle();
        profile.putString("userNickName", "Pia");
        profile.putString("userSex", "1");
        profile.putString("userAge", "41");
        profile.putString("userAddress", "Dock 3");
        profile.putString("userPhone", "555-0102");
        profile.putString("userSignature", "ahoy");
        // The bean is built from a Bundle with the SDK's profile keys; modifyUserInfo must hand
        // back that same instance, hence assertSame.
        com.branoro.msmartsdk.b2blibs.slk.SLKAccountBean sent = new com.branoro.msmartsdk.b2blibs.slk.SLKAccountBean(profile);
        vm.modifyUserInfo(sent, done);
        assertSame(sent, done.next());
        // The cloud's profile is looked up by mobile number and keeps its own field names: sex,
        // age, address, phone and signature.
        JSONObject pia = cloud.profileOf("13800000045");
        assertEquals("1", pia.getString("sex"));
        assertEquals("41", pia.getString("age"));
        assertEquals("Dock 3", pia.getString("address"));
        assertEquals("555-0102", pia.getString("phone"));
        assertEquals("ahoy", pia.getString("signature"));

        // the other account calls answer their callers too, failures as errors
        vm.searchUserByAccount("13800000045", done);
        assertEquals("Dock 3", ((com.branoro.msmartsdk.b2blibs.slk.SLKAccountBean) done.next()).getAddress());
        // A wrong old password ends with an Error; the right one then changes the password to
        // "pia-2".
        vm.modifyPassword("wrong-1", "pia-2", done);
        assertTrue(done.next() instanceof com.branoro.msmartsdk.b2blibs.common.Error);
        vm.modifyPassword("pia-1", "pia-2", done);
        assertEquals("ok", done.next());
        java.io.File picture = java.io.File.createTempFile("pia", ".png");
        java.nio.file.Files.write(picture.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        // The photo call answers with the bean stored on the view-model, so it is set first and
        // compared by identity.
        vm.setSLKAccountBean(sent);
        vm.modifyUserProfilePhoto(picture.getPath(), done);
        assertSame(sent, done.next());
        // The wait covers a logout that completes after the call returns.
        vm.logout();
        await(() -> !SDKContext.getInstance().isLogined());
    }

    @Test
    public void m7a_accountVmVerifyCodeAnswersItsCaller() throws Exception {
        MSmartCloud.shared().clear();
        new devicehost.Device();
        final List<Object> got = new java.util.concurrent.CopyOnWriteArrayList<>();
        com.branoro.msmartsdk.b2blibs.viewmodel.AccountVM.getInstance().getRegisterVerifyCode("13800000046",
                new com.branoro.msmartsdk.b2blibs.viewmodel.AccountVM.OnGetVerifyCodeCallBack() {
                    @Override
                    public void onComplete() {
                        got.add("ok");
                    }

                    @Override
                    public void onError(com.branoro.msmartsdk.b2blibs.common.Error error) {
                        got.add(error);
                    }
                });
        // The callback must answer "ok", and the cloud must then hold a code for the number.
        await(() -> !got.isEmpty());
        assertEquals("ok", got.get(0));
        assertNotNull(MSmartCloud.shared().smsCode("13800000046"));
    }

    @Test
    public void m8_accountVmLoginIsToldAndEmailRegistrationAnswers() throws Exception {
        MSmartCloud.shared().clear();
        new devicehost.Device();
        com.branoro.msmartsdk.b2blibs.viewmodel.AccountVM vm = com.branoro.msmartsdk.b2blibs.viewmodel.AccountVM.getInstance();
        final List<Object> got = new java.util.concurrent.CopyOnWriteArrayList<>();
        // Done adds only "ok", "error" or "login" to got; onLogging adds nothing, so the counts
        // below count those three kinds alone.
        class Done implements com.branoro.msmartsdk.b2blibs.viewmodel.AccountVM.OnRegisterCallBack,
                com.branoro.msmartsdk.b2blibs.viewmodel.AccountVM.OnLoginCallBack,
                com.branoro.msmartsdk.b2blibs.viewmodel.AccountVM.OnLoginListener {
            @Override
            public void onComplete() {
                got.add("ok");
            }

            @Override
            public void onError(com.branoro.msmartsdk.b2blibs.common.Error error) {
                got.add("error");
            }

            @Override
            public void onLogging() {
            }

            @Override
            public void onLogin() {
                got.add("login");
            }
        }
        Done done = new Done();
        vm.registerWithEmail("rae@example.com", "rae-1", done);
        // Exactly one entry: the registration's "ok".
        await(() -> got.size() == 1);
        assertEquals("ok", got.get(0));
        // The login listener is added after registration, so only the logins below report through
        // onLogin.
        vm.addOnLoginListener(done);
        try {
            vm.login("rae@example.com", "rae-1", done);
            // The login adds two entries after registration's "ok": the listener's "login" and
            // then the callback's "ok", an order the assertion fixes.
            await(() -> got.size() == 3);
            assertEquals(java.util.Arrays.asList("ok", "login", "ok"), got);
            assertTrue(vm.isLogin());
            // logged in, a login with another password still asks the cloud
            vm.login("rae@example.com", "not-it", done);
            await(() -> got.size() == 5);
            // Both new entries are "error", and the view-model must then report itself logged out.
            assertEquals(java.util.Arrays.asList("error", "error"), got.subList(3, 5));
            assertTrue(vm.isLogout());
        } finally {
            // Removed and logged out in finally, so a failed assertion leaves neither the listener
            // nor a session to later tests.
            vm.removeOnLoginListener(done);
            vm.logout();
        }
        await(() -> !SDKContext.getInstance().isLogined());
    }

    @Test
    public void m9_everyUsersLinkToADeviceIsListed() {
        // Two users are linked to the same SN with role "1004"; both links must be listed for that
        // SN.
        for (String user : new String[]{"3001", "3002"}) {
            com.branoro.msmartsdk.access.entity.UserDevice link = new com.branoro.msmartsdk.access.entity.UserDevice(user, "SN0031");
            link.setRoleID("1004");
            assertTrue(DBManager.getInstance().getUserDeviceDao().add(link));
        }
        assertEquals(2, DBManager.getInstance().getUserDeviceDao().queryByDevice("SN0031").size());
    }

    @Test
    public void n1_storedAccountHoldsNoPlainPassword() {
        com.branoro.msmartsdk.access.entity.Account account = new com.branoro.msmartsdk.access.entity.Account("4001", "n1@example.com", "13800004001", "pass4001");
        assertTrue(DBManager.getInstance().getUserAccountDao().addOrUpdate(account));
        String stored = DBManager.getInstance().getUserAccountDao().query("4001").getUserPassword();
        // The stored field must not contain the plain password; the record is deleted afterwards
        // so the shared database keeps no account from this test.
        assertFalse(stored, stored.contains("pass4001"));
        assertTrue(DBManager.getInstance().getUserAccountDao().delete(account));
    }

    @Test
    public void n2_eachFieldIsEncryptedWithTheKeyItWasGiven() {
        // The builder is handed this map itself and the assertions read it after build(), so the
        // encrypted values must replace the plain ones in place.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("syncid", "sync-4002");
        params.put("macid", "mac-4002");
        new com.branoro.msmartsdk.access.HttpRequestHelper("iot.gateway.example", 10050, "v2/b2bgateway", "sync/app/user/session/update")
                .setParams(params)
                .addParamsAESEncodeWithKey("syncid", "key-for-syncid-1")
                .addParamsAESEncodeWithKey("macid", "key-for-macid-22")
                .build();
        com.branoro.msmartsdk.common.utils.EncodeAndDecodeUtils aes = com.branoro.msmartsdk.common.utils.EncodeAndDecodeUtils.getInstance();
        // Each expected value is computed with the key the builder was given for that field, so
        // swapping the two keys would fail both checks.
        assertEquals(aes.encodeAES("sync-4002", "key-for-syncid-1"), params.get("syncid"));
        assertEquals(aes.encodeAES("mac-4002", "key-for-macid-22"), params.get("macid"));
    }

    @Test
    public void n3_pendingUpdateSurvivesAParcel() {
        com.branoro.msmartsdk.access.local.DataUpdateVersion pending = new com.branoro.msmartsdk.access.local.DataUpdateVersion(3, "0xAC", "ac");
        pending.isUpdate = true;
        pending.mTotalLength = 500;
        pending.mCompleteLength = 200;
        android.os.Parcel parcel = android.os.Parcel.obtain();
        pending.writeToParcel(parcel, 0);
        // Writing leaves the parcel's position at its end; setting it back to 0 lets
        // createFromParcel read from the start.
        parcel.setDataPosition(0);
        com.branoro.msmartsdk.access.local.DataUpdateVersion copy = com.branoro.msmartsdk.access.local.DataUpdateVersion.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // Only isUpdate is checked after the round trip; the lengths and the constructor's values
        // are written but not compared.
        assertTrue(copy.isUpdate);
    }

    /**
     * Builds the four-field message b_ uses by hand, with "0" as the last field; the body goes
     * through JSONObject.toString, so no quotes need escaping here.
     */
    private static void push(String type, String userId, JSONObject body) throws Exception {
        MSmartSDK.getInstance().handlePushMessage(new JSONObject().put("message", type + ";" + userId + ";" + body + ";0").toString());
    }

    @Test
    public void z1_lanScanFindsTheAppliance() throws Exception {
        startLan("lan-scan@example.com");
        // The appliance gets its own 127.0.88.x loopback address and a random SN from sn().
        MSmartAppliance appliance = new MSmartAppliance(sn(), (byte) 0xAC, "vendor_ac_0001", "127.0.88.1").start();
        try {
            final AtomicReference<List<Bundle>> found = new AtomicReference<>();
            // The listener keeps only the latest list it is given; await passes once a non-empty
            // one arrives.
            devices.registerDeviceScanListener(new MSmartDeviceManager.DeviceScanListener() {
                @Override
                public void onScanDeviceListUpdate(List<Bundle> scanResults) {
                    found.set(scanResults);
                }
            });
            devices.startScanLanDevice();
            await(() -> found.get() != null && !found.get().isEmpty());
            Bundle first = null;
            // A scan may list other appliances; the loop keeps the one whose SN matches, and the
            // assertion prints the whole list if none does.
            for (Bundle b : found.get()) {
                if (appliance.getSn().equals(b.getString("SN"))) {
                    first = b;
                }
            }
            assertTrue(String.valueOf(found.get()), first != null);
            assertEquals("vendor_ac_0001", first.getString("deviceSSID"));
            assertEquals("ac", first.getString("deviceType"));
            // An appliance not yet bound is reported with device id "0".
            assertEquals("0", first.getString("deviceID"));
        } finally {
            appliance.stop();
            endLan();
        }
    }

    @Test
    public void z2_deviceDataGoesOverTheLanChannel() throws Exception {
        startLan("lan-data@example.com");
        MSmartAppliance appliance = new MSmartAppliance(sn(), (byte) 0xAC, "vendor_ac_0002", "127.0.88.2").start();
        try {
            Result<Object> bind = new Result<>();
            devices.activeDeviceBySn(appliance.getSn(), "AC", "Hall", bind);
            assertEquals("ok", bind.get());
            final String deviceId = MSmartCloud.shared().devicesOf("lan-data@example.com").getJSONObject(0).getString("id");
            // The appliance is given the id the cloud assigned on binding, so it answers the LAN
            // scan with that id and the device pool can hold a channel under it.
            appliance.setDeviceId(deviceId);
            devices.startScanLanDevice();
            // Waits until the pool has a connected channel for the id; without one the data goes
            // through the cloud, as i_ shows.
            await(() -> {
                DeviceChannel channel = DevicePoolManager.getInstance().getDeviceChannelByID(deviceId);
                return channel != null && channel.isConnected();
            });

            // A control frame with body 0x40 0x01 0x43 for type 0xAC and message id 9; the reply
            // body must echo those bytes.
            byte[] on = UartDatagram.encodeDataBytes(new byte[]{0x40, 0x01, 0x43}, UartDatagram.MSG_TYPE_DEV_CONTROL, (byte) 0xAC, (byte) 9).getRawDataBytes();
            Result<byte[]> control = new Result<>();
            devices.sendDeviceData(deviceId, on, control);
            assertArrayEquals(new byte[]{0x40, 0x01, 0x43}, UartDatagram.fromDataBytes((byte[]) control.get()).getBody());
            // the appliance itself was told, not the cloud
            assertArrayEquals(new byte[]{0x40, 0x01, 0x43}, appliance.getState());
            // The appliance's first logged message must be of type 0x20, so the frame reached it
            // on the LAN.
            assertTrue(appliance.getLog().get(0).startsWith("0x20 "));
        } finally {
            appliance.stop();
            endLan();
        }
    }

    @Test
    public void z7_udpPortHearsANewReceiverAfterItsLastOneLeft() throws Exception {
        // as a scan that stops and starts again: the port's socket is opened anew
        UDPDatagramManager udp = UDPDatagramManager.getInstance();
        int port;
        // Port 0 asks the system for a free UDP port; the socket is closed at once so the manager
        // can bind that port.
        try (java.net.DatagramSocket free = new java.net.DatagramSocket(0)) {
            port = free.getLocalPort();
        }
        UDPDatagramManager.UDPDataReceiver first = packet -> { };
        // The first receiver opens the port, and removing it, the only one, closes it.
        assertTrue(udp.registerUDPDataReceiver(port, first));
        assertTrue(udp.removeUDPDataReceiver(port, first));
        final AtomicReference<java.net.DatagramPacket> heard = new AtomicReference<>();
        UDPDatagramManager.UDPDataReceiver second = heard::set;
        // the closed socket frees its port once its receiving thread has left receive()
        await(() -> udp.registerUDPDataReceiver(port, second));
        try (java.net.DatagramSocket device = new java.net.DatagramSocket()) {
            // Three bytes sent to the port over loopback must reach the second receiver with their
            // length intact.
            device.send(new java.net.DatagramPacket(new byte[]{1, 2, 3}, 3, java.net.InetAddress.getLoopbackAddress(), port));
            await(() -> heard.get() != null);
            assertEquals(3, heard.get().getLength());
        } finally {
            // Removed in finally so the port is closed even if the test fails.
            udp.removeUDPDataReceiver(port, second);
        }
    }

    @Test
    public void z8_deviceSocketResetByTheDeviceIsDisconnected() throws Exception {
        try (java.net.ServerSocket device = new java.net.ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.89.1"))) {
            DeviceSocket socket = new DeviceSocket("127.0.89.1", device.getLocalPort());
            final AtomicReference<DeviceSocket> dropped = new AtomicReference<>();
            socket.setListener(new DeviceSocket.DeviceChannelDataListener() {
                @Override
                public void onDisconnected(DeviceSocket channel) {
                    dropped.set(channel);
                }

                @Override
                public void onReceiveData(DeviceSocket channel, byte[] data) {
                }
            });
            try {
                assertEquals(DeviceSocket.SUCCESS_CODE, socket.connect(1000));
                // accept takes the SDK's connection; SO_LINGER on with timeout 0 makes the close
                // send a TCP reset instead of the normal FIN, so the client sees a reset rather
                // than end of stream.
                try (java.net.Socket peer = device.accept()) {
                    // the device goes away with a reset
                    peer.setSoLinger(true, 0);
                }
                // onDisconnected must fire with the socket as its argument, and isConnected must
                // then be false.
                await(() -> dropped.get() != null);
                assertFalse(socket.isConnected());
            } finally {
                // disconnect in finally closes the socket whatever the outcome.
                socket.disconnect();
            }
        }
    }

    /** Collects a step callback's end and the progress it reported last. */
    static final class Steps extends Result<Bundle> implements com.branoro.msmartsdk.openapi.common.MSmartStepDataCallback<Bundle> {
        /**
         * The currentStep of the latest onStepChanged; tests compare it with the final step, such
         * as 1300 for the OTA image or 3 for multicast configuration.
         */
        volatile int progress;

        @Override
        public void onComplete(Bundle data) {
            // A step callback may complete with null data when a job returns none; stored as null,
            // value would look unset and get() would time out, so null becomes "ok".
            value = data == null ? (Object) "ok" : data;
        }

        @Override
        public void onStepChanged(int totalStep, int currentStep, Bundle data) {
            progress = currentStep;
        }
    }

    @Test
    public void z3_otaUpdatesTheApplianceFirmwareOverTftp() throws Exception {
        startLan("lan-ota@example.com");
        // an SSID of its own: other runs on this machine hear the same broadcasts
        String sn = sn();
        // SN characters from index 28 on are the four random digits, so the SSID is e.g.
        // "vendor_ac_0007".
        String ssid = "vendor_ac_" + sn.substring(28);
        MSmartAppliance appliance = new MSmartAppliance(sn, (byte) 0xAC, ssid, "127.0.88.3").start();
        java.io.File dir = java.nio.file.Files.createTempDirectory("ota").toFile();
        try {
            // The cloud offers a firmware for the appliance's MAC, with a URL ending in the
            // appliance's firmware file name and "version 11" as its text.
            MSmartCloud.shared().offerFirmware(appliance.getMac(), "https://iot.example/fw/" + MSmartAppliance.FIRMWARE_FILE, "version 11");
            Result<Bundle> check = new Result<>();
            users.checkOTAFirmware(appliance.getMac(), check);
            Bundle offer = (Bundle) check.get();
            assertEquals("version 11", offer.getString("wifi_info"));
            // The file name is the URL's last path segment; the image is written under that name
            // in the temp folder the update is pointed at.
            String file = offer.getString("url").substring(offer.getString("url").lastIndexOf('/') + 1);
            // the image the app downloaded: version header 11, then the rest
            byte[] image = new byte[1300];
            // The image is 1300 bytes: these six header bytes, then zeros.
            System.arraycopy(new byte[]{0x01, 0x01, 0x00, 0x11, 0x26, 0x02}, 0, image, 0, 6);
            java.nio.file.Files.write(new java.io.File(dir, file).toPath(), image);

            Steps before = new Steps();
            // queryDeviceCurrentVer answers through a step callback; the version is read as a byte
            // from its Bundle.
            devices.queryDeviceCurrentVer(ssid, false, before);
            assertEquals(10, ((Bundle) before.get()).getByte("version"));

            Steps update = new Steps();
            devices.startOTAUpdate(ssid, dir.getPath(), false, true, update);
            assertEquals("ok", update.get());
            // The last progress equals the image's length, 1300.
            assertEquals(1300, update.progress);
            // The appliance's log must show a transfer of exactly 1300 bytes under its firmware
            // file name.
            assertTrue(appliance.getLog().toString(), appliance.getLog().contains("tftp " + MSmartAppliance.FIRMWARE_FILE + " 1300"));
            // the reboot request made it run the new firmware
            assertTrue(appliance.getLog().toString(), appliance.getLog().contains("0x82 00"));
            // The new version shows only after the reboot, so the test waits for it before
            // querying again.
            await(() -> appliance.getVersion() == 11);

            Steps after = new Steps();
            devices.queryDeviceCurrentVer(ssid, false, after);
            assertEquals(11, ((Bundle) after.get()).getByte("version"));
        } finally {
            appliance.stop();
            endLan();
        }
    }

    /** Collects how a gateway configuration (gatewayConfig, ElianConfigChange) ended. */
    static final class GatewayResult implements com.branoro.msmartsdk.b2blibs.viewmodel.GatewayVM.OnConfigListener,
            com.branoro.msmartsdk.b2blibs.viewmodel.ElianConfigChange.ConfigListener {
        /**
         * An AtomicReference because the configuration answers on another thread; null still means
         * no answer yet.
         */
        final AtomicReference<Object> value = new AtomicReference<>();

        @Override
        public void onSuccess(Device device) {
            value.set(device);
        }

        @Override
        public void onSuccess(Device device, String oldGatewayId) {
            // The two-argument onSuccess is what the Wi-Fi change in z6 ends with, stored as
            // "changed" so it can be told apart from a first configuration's Device.
            value.set("changed");
        }

        @Override
        public void onError(MSmartErrorMessage error) {
            value.set(error);
        }

        @Override
        public void onStep(int step) {
        }

        Object get() throws Exception {
            await(() -> value.get() != null);
            return value.get();
        }
    }

    @Test
    public void z6_configuredGatewayIsOnTheLanAndTakesANewWifi() throws Exception {
        startLan("lan-gateway@example.com");
        // A gateway SN of its own: the same 28-character prefix as the other gateway SNs plus four
        // random digits.
        final String sn = "0000160000000000GW0000000000" + String.format("%04d", new Random().nextInt(10000));
        // The gateway starts with the device's Wi-Fi SSID and password and reports to the shared
        // cloud.
        MSmartGateway gateway = new MSmartGateway(devicehost.Device.SSID, devicehost.Device.WIFI_PASSWORD, sn, MSmartCloud.shared()).start();
        final AtomicReference<Bundle> seen = new AtomicReference<>();
        MSmartDeviceManager.DeviceScanListener scan = new MSmartDeviceManager.DeviceScanListener() {
            @Override
            public void onScanDeviceListUpdate(List<Bundle> scanResults) {
                for (Bundle b : scanResults) {
                    if (sn.equals(b.getString("SN"))) {
                        seen.set(b);
                    }
                }
            }
        };
        try {
            GatewayResult configured = new GatewayResult();
            // gatewayConfig is given the router password and answers the configured Device, whose
            // id the LAN scan must then report.
            com.branoro.msmartsdk.b2blibs.viewmodel.GatewayVM.getInstance().gatewayConfig(devicehost.Device.WIFI_PASSWORD, configured);
            String id = ((Device) configured.get()).getDeviceID();
            devices.registerDeviceScanListener(scan);
            devices.startScanLanDevice();
            await(() -> seen.get() != null);
            assertEquals("16", seen.get().getString("deviceType"));
            assertEquals(id, seen.get().getString("deviceID"));

            // the router's password changed: the gateway is off the network until the phone tells it the new one
            gateway.routerChanged(devicehost.Device.SSID, "new-pass");
            // The gateway is the account's only device, so it is index 0, and the cloud must show
            // it offline, "0", until the change is sent.
            assertEquals("0", MSmartCloud.shared().devicesOf("lan-gateway@example.com").getJSONObject(0).getString("onlineStatus"));
            GatewayResult changed = new GatewayResult();
            // ElianConfigChange gets the application, the new password and the gateway's id;
            // start() begins the run, which ends through the two-argument onSuccess.
            new com.branoro.msmartsdk.b2blibs.viewmodel.ElianConfigChange(org.robolectric.RuntimeEnvironment.getApplication(),
                    "new-pass", id, changed).start();
            assertEquals("changed", changed.get());
            assertEquals("1", MSmartCloud.shared().devicesOf("lan-gateway@example.com").getJSONObject(0).getString("onlineStatus"));
            // getJoinedWith must be set once the gateway has taken the new password.
            assertNotNull(gateway.getJoinedWith());
        } finally {
            // The scan listener is removed in finally so it does not keep receiving lists in later
            // tests.
            devices.removeDeviceScanListener(scan);
            gateway.stop();
            endLan();
        }
    }

    /**
     * The SDK registered its Wi-Fi monitor once in this process, with the first test's application;
     * each test's new application gets it again, as the phone's one application keeps it.
     */
    private static void hearWifi() {
        // Only NETWORK_STATE_CHANGED_ACTION is listened for, and the receiver is the SDK's own
        // NetworkMonitor instance.
        android.content.IntentFilter filter = new android.content.IntentFilter(android.net.wifi.WifiManager.NETWORK_STATE_CHANGED_ACTION);
        org.robolectric.RuntimeEnvironment.getApplication().registerReceiver(
                com.branoro.msmartsdk.common.network.network.NetworkMonitor.getInstance(), filter);
    }

    /** A configuration's steps ("step/total:ordinal"), and its end. */
    static final class ConfigSteps extends Result<Bundle> implements com.branoro.msmartsdk.openapi.common.MSmartStepDataCallback<Bundle> {
        /**
         * Each step as "current/total:ordinal", the ordinal being data's "step_name" int, so
         * "1/12:0" is step 1 of 12 with ordinal 0; data must not be null or the callback throws.
         * Unlike Steps, the class keeps Result's onComplete, so a run ending with null data would
         * leave get() waiting.
         */
        final List<String> seen = new java.util.concurrent.CopyOnWriteArrayList<>();
        volatile int progress;

        @Override
        public void onStepChanged(int totalStep, int currentStep, Bundle data) {
            progress = currentStep;
            seen.add(currentStep + "/" + totalStep + ":" + data.getInt("step_name"));
        }
    }

    @Test
    public void z4a_apModeConfigurationPutsTheApplianceOnTheRouter() throws Exception {
        startLan("lan-ap@example.com");
        // Registers the SDK's Wi-Fi monitor with this test's application before the run, as each
        // AP-mode test here does.
        hearWifi();
        // an SSID of its own: other runs on this machine hear the same broadcasts
        String sn = sn();
        String ssid = "vendor_ac_" + sn.substring(28);
        // hotspot("12345678") turns on the appliance's own access point with that password; z4c
        // shows the run failing without it.
        MSmartAppliance appliance = new MSmartAppliance(sn, (byte) 0xAC, ssid, "127.0.88.4").hotspot("12345678").start();
        try {
            ConfigSteps steps = new ConfigSteps();
            // 6101 is the type the bare 22-character label gives in z4b; the capability string is
            // passed for the router as given.
            devices.startConfigureDevice(devicehost.Device.SSID, devicehost.Device.WIFI_PASSWORD, "[WPA2-PSK-CCMP][ESS]", 6101, ssid, steps);
            Object done = steps.get();
            assertTrue(String.valueOf(done), done instanceof Bundle);
            Bundle device = (Bundle) done;
            assertEquals(appliance.getSn(), device.getString("SN"));
            // the id it was written (0x43) is the one it now answers with
            assertEquals(appliance.getDeviceId(), device.getString("deviceID"));
            // The id must differ from "0", the id of an appliance not yet bound.
            assertFalse("0".equals(appliance.getDeviceId()));
            assertEquals(devicehost.Device.SSID, appliance.getRouter());
            assertEquals(12, steps.progress);
            // all twelve steps, each once
            assertEquals(12, steps.seen.size());
        } finally {
            appliance.stop();
            endLan();
        }
    }

    @Test
    public void z6_pluginCardsUnpackFromTheAssetAndThePluginFolder() throws Exception {
        final com.branoro.msmartsdk.b2blibs.viewmodel.PluginVM cards = com.branoro.msmartsdk.b2blibs.viewmodel.PluginVM.getInstance();
        // first start: the folder is made and the app's card_base.zip asset unpacked into it
        cards.initialize(org.robolectric.RuntimeEnvironment.getApplication(), "cards-" + new Random().nextInt(100000));
        // A random folder name gives a fresh folder, so this first initialize unpacks the asset;
        // the wait holds until both card tip colours are set.
        await(() -> cards.getCardTipColor() != null && cards.getCardTipColor()[1] != null);
        assertArrayEquals(new String[]{"#FF2F80ED", "#FF56CCF2"}, cards.getCardTipColor());
        assertArrayEquals(new String[]{"#FF828282", "#FFBDBDBD"}, cards.getCardDisconnectColor());
        assertTrue(new java.io.File(com.branoro.msmartsdk.b2blibs.viewmodel.PluginVM.PLUGIN_FILE_PATH, ".nomedia").exists());
        // No bundle for "0xfa" exists yet, so its background file reads as an empty string.
        assertEquals("", cards.getPluginCardBackgroundFile("0xfa"));

        // a card bundle put in the folder (T0xFA.zip) is unpacked at the next start
        java.io.File bundle = new java.io.File(com.branoro.msmartsdk.b2blibs.viewmodel.PluginVM.PLUGIN_FILE_PATH, "T0xFA.zip");
        // The zip holds a folder entry, a properties file inside it, and an entry whose name leads
        // to the parent folder; that last one must not be written outside the cards folder.
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(new java.io.FileOutputStream(bundle))) {
            zip.putNextEntry(new java.util.zip.ZipEntry("T0xFA/"));
            zip.putNextEntry(new java.util.zip.ZipEntry("T0xFA/cardbg.properties"));
            zip.write("{\"card_tip\":[\"#FF000080\",\"#FF0000FF\"]}".getBytes("UTF-8"));
            zip.putNextEntry(new java.util.zip.ZipEntry("../outside.txt"));
        }
        // getName of PLUGIN_FILE_PATH names the same folder again, so this initialize finds the
        // bundle written into it above.
        cards.initialize(org.robolectric.RuntimeEnvironment.getApplication(), new java.io.File(com.branoro.msmartsdk.b2blibs.viewmodel.PluginVM.PLUGIN_FILE_PATH).getName());
        // The expected text is the JSON written into the bundle followed by a newline.
        await(() -> cards.getPluginCardBackgroundFile("0xfa").equals("{\"card_tip\":[\"#FF000080\",\"#FF0000FF\"]}\n"));
        assertFalse(new java.io.File(new java.io.File(com.branoro.msmartsdk.b2blibs.viewmodel.PluginVM.PLUGIN_FILE_PATH).getParentFile(), "outside.txt").exists());

        // a folder left empty by a start whose unpacking failed is filled at the next start
        java.io.File left = new java.io.File(new java.io.File(com.branoro.msmartsdk.b2blibs.viewmodel.PluginVM.PLUGIN_FILE_PATH).getParentFile(), "cards-left-" + new Random().nextInt(100000));
        // The folder is made empty beside the cards folder; initialize must add both .nomedia and
        // the base card file to it.
        assertTrue(left.mkdirs());
        cards.initialize(org.robolectric.RuntimeEnvironment.getApplication(), left.getName());
        await(() -> new java.io.File(left, ".nomedia").exists());
        assertTrue(new java.io.File(left, "base/cardbg.properties").exists());
    }

    @Test
    public void z4b_qrCodeGivesTheConfigurationType() throws Exception {
        startLan("lan-qr@example.com");
        try {
            // a 22-character label, bare or with its configuration mode
            String label = "0000AC00000000000A0006";
            // The label gives "vendor_ac_0006" from the type AC and its last four characters.
            assertEquals("vendor_ac_0006", com.branoro.msmartsdk.b2blibs.viewmodel.Utility.getSSIDFromQRCode(label));
            // No mode gives 6101, modes 1, 2 and 3 give 6102, 6116 and 6117, and a six-character
            // type alone gives 6104 with or without a mode.
            assertEquals(6101, devices.getConfigureTypeByQRCode(label));
            assertEquals(6102, devices.getConfigureTypeByQRCode(label + "&mode=1"));
            assertEquals(6116, devices.getConfigureTypeByQRCode(label + "&mode=2"));
            assertEquals(6117, devices.getConfigureTypeByQRCode(label + "&mode=3"));
            assertEquals(6104, devices.getConfigureTypeByQRCode("0000AC"));
            assertEquals(6104, devices.getConfigureTypeByQRCode("0000AC&mode=2"));
            // a type the QR code does not give is refused when a configuration starts
            Steps bad = new Steps();
            devices.startConfigureDevice(devicehost.Device.SSID, devicehost.Device.WIFI_PASSWORD, "", 6104, "vendor_ac_0006", bad);
            // Starting with 6104 fails with error code 5890.
            assertEquals(5890, ((MSmartErrorMessage) bad.get()).getErrorCode());
        } finally {
            endLan();
        }
        // After endLan the same label gives -1, so the lookup answers only while logged in.
        assertEquals(-1, devices.getConfigureTypeByQRCode("0000AC00000000000A0006"));
    }

    @Test
    public void z4c_configurationWaitsForTheUserAndResumesOrStops() throws Exception {
        startLan("lan-resume@example.com");
        hearWifi();
        // an SSID of its own: other runs on this machine hear the same broadcasts
        String sn = sn();
        String ssid = "vendor_ac_" + sn.substring(28);
        MSmartAppliance appliance = new MSmartAppliance(sn, (byte) 0xAC, ssid, "127.0.88.5").start();
        try {
            // its hotspot is not on: joining it fails, and the run waits for the user
            ConfigSteps first = new ConfigSteps();
            // The hotspot is off, so the run must fail with 4875, name the SSID in its extras and
            // set the flag that the user must act.
            devices.startConfigureDevice(devicehost.Device.SSID, devicehost.Device.WIFI_PASSWORD, "[WPA2-PSK-CCMP][ESS]", 6101, ssid, first);
            MSmartErrorMessage error = (MSmartErrorMessage) first.get();
            assertEquals(4875, error.getErrorCode());
            assertEquals(ssid, ((Bundle) error.getExtras()).getString("ssid"));
            assertTrue(error.getUserOperate());

            // stopped, it does not resume (a resumed run would refuse the next start)
            devices.stopConfigureDevice();
            devices.resumeConfigureDevice();
            ConfigSteps second = new ConfigSteps();
            devices.startConfigureDevice(devicehost.Device.SSID, devicehost.Device.WIFI_PASSWORD, "[WPA2-PSK-CCMP][ESS]", 6101, ssid, second);
            // The new run fails the same way; its first step, "1/12:0", shows it began at step 1.
            assertEquals(4875, ((MSmartErrorMessage) second.get()).getErrorCode());
            assertEquals("1/12:0", second.seen.get(0));

            // the user turns the hotspot on and resumes: the run goes on from joining it
            appliance.hotspot("12345678");
            // value is cleared so get() waits for the resumed run's end instead of returning the
            // old error.
            second.value = null;
            devices.resumeConfigureDevice();
            Object resumed = second.get();
            assertTrue(String.valueOf(resumed), resumed instanceof Bundle);
            assertEquals(devicehost.Device.SSID, appliance.getRouter());
            assertEquals(12, second.progress);
            // The first run's callback must still hold its original error: resuming continued only
            // the second run.
            assertSame(error, first.value);
        } finally {
            appliance.stop();
            endLan();
        }
    }

    @Test
    public void z4g_theRunThatWaitsForTheUserSaysSoWhenItReports() throws Exception {
        startLan("lan-wait@example.com");
        hearWifi();
        String sn = sn();
        String ssid = "vendor_ac_" + sn.substring(28);
        // its hotspot is not on: the run waits for the user, and the error says so when it is reported
        MSmartAppliance appliance = new MSmartAppliance(sn, (byte) 0xAC, ssid, "127.0.88.6").start();
        // Waiting reads getUserOperate inside onError, before handing the error to Result, so the
        // flag is checked as it was when reported.
        class Waiting extends Result<Bundle> implements com.branoro.msmartsdk.openapi.common.MSmartStepDataCallback<Bundle> {
            volatile boolean resumable;

            @Override
            public void onStepChanged(int totalStep, int currentStep, Bundle data) {
            }

            @Override
            public void onError(MSmartErrorMessage error) {
                resumable = error.getUserOperate();
                super.onError(error);
            }
        }
        try {
            Waiting steps = new Waiting();
            devices.startConfigureDevice(devicehost.Device.SSID, devicehost.Device.WIFI_PASSWORD, "[WPA2-PSK-CCMP][ESS]", 6101, ssid, steps);
            assertEquals(4875, ((MSmartErrorMessage) steps.get()).getErrorCode());
            assertTrue(steps.resumable);
        } finally {
            // stopConfigureDevice in finally ends the waiting run so it cannot be resumed in a
            // later test.
            devices.stopConfigureDevice();
            appliance.stop();
            endLan();
        }
    }

    @Test
    public void z5_multicastConfigurationPutsTheApplianceOnTheLan() throws Exception {
        startLan("lan-mlc@example.com");
        // a port of this run's own: runs side by side hear each other's broadcasts
        try (java.net.DatagramSocket free = new java.net.DatagramSocket(0, java.net.InetAddress.getLoopbackAddress())) {
            // The system property sets the port MLCManager uses; it is cleared in finally so later
            // tests do not inherit it.
            System.setProperty(com.branoro.msmartsdk.business.internal.config.MLCManager.PORT_SETTING, String.valueOf(free.getLocalPort()));
        }
        MSmartAppliance wrong = new MSmartAppliance(sn(), (byte) 0xAC, "vendor_ac_0051", "127.0.88.51").listenMulticast().start();
        MSmartAppliance appliance = null;
        try {
            // the router's key told wrong: the appliance hears it but stays off the LAN, nothing is found
            Steps refused = new Steps();
            devices.startConfigureDevice(devicehost.Device.SSID, "not-the-key", "[WPA2-PSK-CCMP][ESS]", 6117, "vendor_ac_0051", refused);
            // With the wrong key the test waits only until step 2 is reported and then stops the
            // run; refused.value stays null, so no end was ever reported.
            await(() -> refused.progress == 2);
            devices.stopConfigureDevice();
            assertTrue(wrong.getLog().toString(), wrong.getLog().contains("mlc " + devicehost.Device.SSID + " refused"));
            assertNull(wrong.getRouter());
            assertNull(refused.value);
            wrong.stop();

            // a fan (the type of the card bundle T0xFA)
            appliance = new MSmartAppliance(sn(), (byte) 0xFA, "vendor_fa_0052", "127.0.88.52").listenMulticast().start();
            // The second appliance is of type 0xFA; three steps are expected before it is added.
            Steps config = new Steps();
            devices.startConfigureDevice(devicehost.Device.SSID, devicehost.Device.WIFI_PASSWORD, "[WPA2-PSK-CCMP][ESS]", 6117, "vendor_fa_0052", config);
            Bundle added = (Bundle) config.get();
            assertEquals(3, config.progress);
            assertEquals(devicehost.Device.SSID, appliance.getRouter());
            assertEquals(appliance.getSn(), added.getString("SN"));
            // The added device must be in the database by its id and in the local device list by
            // its SN.
            assertNotNull(DBManager.getInstance().getDeviceDao().queryByDeviceID(added.getString("deviceID")));
            assertTrue(String.valueOf(devices.getAllDeviceListFromLocal()), devices.getAllDeviceListFromLocal().toString().contains(appliance.getSn()));
        } finally {
            // Run and appliances stopped in finally; on the success path wrong.stop() is reached a
            // second time here.
            devices.stopConfigureDevice();
            wrong.stop();
            if (appliance != null) {
                appliance.stop();
            }
            System.clearProperty(com.branoro.msmartsdk.business.internal.config.MLCManager.PORT_SETTING);
            endLan();
        }
    }

    @Test
    public void z4d_apModeConfigurationWithARandomCode() throws Exception {
        startLan("lan-random@example.com");
        hearWifi();
        // an SSID of its own: other runs on this machine hear the same broadcasts
        String sn = sn();
        String ssid = "vendor_ac_" + sn.substring(28);
        // The appliance is set to UDP version 2, and the run uses type 6116, the one mode 2 gives
        // in z4b.
        MSmartAppliance appliance = new MSmartAppliance(sn, (byte) 0xAC, ssid, "127.0.88.7")
                .udpVersion(2).hotspot("12345678").start();
        try {
            ConfigSteps steps = new ConfigSteps();
            devices.startConfigureDevice(devicehost.Device.SSID, devicehost.Device.WIFI_PASSWORD, "[WPA2-PSK-CCMP][ESS]", 6116, ssid, steps);
            Object done = steps.get();
            assertTrue(String.valueOf(done), done instanceof Bundle);
            assertEquals(appliance.getSn(), ((Bundle) done).getString("SN"));
            // eleven steps (no A0); the router's Wi-Fi went with the random code (0x70) that found it again
            assertEquals(11, steps.progress);
            // The last step seen must be 11 of 11 with the ordinal of ACTIVE_DEVICE.
            assertEquals("11/11:" + com.branoro.msmartsdk.openapi.common.MSmartDeviceConfigStep.ACTIVE_DEVICE.ordinal(),
                    steps.seen.get(steps.seen.size() - 1));
            assertEquals(devicehost.Device.SSID, appliance.getRouter());
            // the code's last 14 bytes: MD5 of the router's BSSID (from the phone's scan) and password
            java.io.ByteArrayOutputStream source = new java.io.ByteArrayOutputStream();
            // MD5 of the BSSID's six MAC bytes followed by the password's UTF-8 bytes gives 16
            // bytes, 32 hex digits; the first 28 digits (14 bytes) must equal the random code from
            // its fifth character on.
            source.write(com.branoro.msmartsdk.common.utils.Util.getMacBytes(devicehost.Device.BSSID));
            source.write(devicehost.Device.WIFI_PASSWORD.getBytes("UTF-8"));
            byte[] md5 = java.security.MessageDigest.getInstance("MD5").digest(source.toByteArray());
            assertEquals(com.branoro.msmartsdk.common.utils.Util.bytesToHexString(md5).substring(0, 28), appliance.getRandomCode().substring(4));
            // online in the cloud with that code: the run ends with the id the cloud gave it, under which it is bound
            assertFalse("0".equals(appliance.getDeviceId()));
            assertEquals(appliance.getDeviceId(), ((Bundle) done).getString("deviceID"));
            Result<Void> bind = new Result<>();
            // Binding by SN must reuse the id the appliance reported, which the cloud's first
            // device for the account then carries.
            devices.activeDeviceBySn(sn, "0xAC", "Den", bind);
            assertEquals("ok", bind.get());
            assertEquals(appliance.getDeviceId(), MSmartCloud.shared().devicesOf("lan-random@example.com").getJSONObject(0).getString("id"));
        } finally {
            appliance.stop();
            endLan();
        }
    }

    @Test
    public void z4e_configuredApplianceOnTheLanIsAdded() throws Exception {
        startLan("lan-added@example.com");
        // an SSID of its own: other runs on this machine hear the same broadcasts
        String sn = sn();
        String ssid = "vendor_ac_" + sn.substring(28);
        MSmartAppliance appliance = new MSmartAppliance(sn, (byte) 0xAC, ssid, "127.0.88.8").start();
        try {
            // configured before: on the router, known to the cloud under its id, bound to no one
            final String id = MSmartCloud.shared().applianceOnline(sn, "0xac");
            // applianceOnline registered the SN as online under a new id with type "0xac"; the
            // appliance is given that id so it answers with it.
            appliance.setDeviceId(id);
            ConfigSteps steps = new ConfigSteps();
            // addDevice is given the id and the SSID; the result Bundle must carry both the id and
            // the SN.
            devices.addDevice(id, ssid, steps);
            Object added = steps.get();
            assertTrue(String.valueOf(added), added instanceof Bundle);
            assertEquals(id, ((Bundle) added).getString("deviceID"));
            assertEquals(sn, ((Bundle) added).getString("SN"));
            // found, connected, A0 read (its id kept), and taken into the device pool from the cloud's bind info
            assertEquals("5/6:" + com.branoro.msmartsdk.openapi.common.MSmartDeviceConfigStep.ACTIVE_DEVICE.ordinal(),
                    steps.seen.get(steps.seen.size() - 1));
            // The first message the appliance logs must be of type 0x20, and the pool must then
            // hold a connected channel under the id.
            assertTrue(appliance.getLog().toString(), appliance.getLog().get(0).startsWith("0x20 "));
            assertNotNull(DBManager.getInstance().getDeviceDao().queryByDeviceID(id));
            DeviceChannel channel = DevicePoolManager.getInstance().getDeviceChannelByID(id);
            assertTrue(channel != null && channel.isConnected());
        } finally {
            appliance.stop();
            endLan();
        }
    }

    @Test
    public void z4f_apModeConfigurationFindsTheApplianceThroughTheCloud() throws Exception {
        startLan("lan-wan@example.com");
        hearWifi();
        // an SSID of its own: other runs on this machine hear the same broadcasts
        String sn = sn();
        String ssid = "vendor_ac_" + sn.substring(28);
        // its router keeps it off the phone's LAN: only the cloud learns its random code
        MSmartAppliance appliance = new MSmartAppliance(sn, (byte) 0xAC, ssid, "127.0.88.9")
                .udpVersion(2).isolated(MSmartCloud.shared()).hotspot("12345678").start();
        try {
            ConfigSteps steps = new ConfigSteps();
            devices.startConfigureDevice(devicehost.Device.SSID, devicehost.Device.WIFI_PASSWORD, "[WPA2-PSK-CCMP][ESS]", 6116, ssid, steps);
            Object done = steps.get();
            assertTrue(String.valueOf(done), done instanceof Bundle);
            assertEquals(sn, ((Bundle) done).getString("SN"));
            // the cloud's answer (appliance/sn/apExists) gives the type as "0x.."; a LAN scan gives "ac"
            assertEquals("0xac", ((Bundle) done).getString("deviceType"));
            // Eleven steps as in z4d, and the appliance must still end on the router's SSID.
            assertEquals(11, steps.progress);
            assertEquals(devicehost.Device.SSID, appliance.getRouter());
        } finally {
            appliance.stop();
            endLan();
        }
    }

    @Test
    public void c_registerWithEmailFromThePlugin() throws Throwable {
        MSmartCloud cloud = MSmartCloud.shared();
        cloud.clear();
        devicehost.Device device = new devicehost.Device();
        // The host's second argument is a supplier that returns null.
        PluginHost host = new PluginHost(device.app, () -> null);
        // pageReplies stores each callback's message under its id; the page is removed in finally
        // so later tests do not write into this map.
        final Map<String, String> replies = pageReplies();
        try {
            // Arguments are a JSON array: callback id, email and password; each reply is JSON text
            // whose result is "success" or "failure".
            host.exec("MediaDoorLockPlugin", "registerWithEmail", new JSONArray("[\"cb1\",\"ann@example.com\",\"secret-1\"]"));
            await(() -> replies.containsKey("cb1"));
            assertEquals("success", new JSONObject(replies.get("cb1")).getString("result"));
            // A new registration leaves the account with no devices in the cloud.
            assertTrue(cloud.devicesOf("ann@example.com").length() == 0);

            host.exec("MediaDoorLockPlugin", "registerWithEmail", new JSONArray("[\"cb2\",\"ann@example.com\",\"other-2\"]"));
            await(() -> replies.containsKey("cb2"));
            JSONObject again = new JSONObject(replies.get("cb2"));
            assertEquals("failure", again.getString("result"));
            // Registering the same email again fails with code 4356 and the message "account
            // already registered".
            assertEquals(4356, again.getInt("code"));
            assertEquals("account already registered", again.getString("msg"));
        } finally {
            JSUtil.setPage(null);
        }
    }

    @Test
    public void d_mobileAccountLogsInAndBindsADevice() throws Exception {
        MSmartCloud cloud = MSmartCloud.shared();
        cloud.clear();
        new devicehost.Device();
        MSmartUserManager users = (MSmartUserManager) MSmartSDK.getInstance().getSDKManager(MSmartSDK.USER_MANAGER_NAME);
        MSmartUserDeviceManager devices = (MSmartUserDeviceManager) MSmartSDK.getInstance().getSDKManager(MSmartSDK.DEVICE_MANAGER_NAME);
        // Logged out first so no session from an earlier test remains while the mobile account is
        // made.
        users.logout();

        Result<Void> sms = new Result<>();
        // Type "1" is the SMS code used before registering by mobile; g_ uses "2" before a
        // password reset.
        users.getVerifyCodeBySMS("13800000042", "1", sms);
        assertEquals("ok", sms.get());
        Result<Void> register = new Result<>();
        users.registerWithMobileNum("13800000042", "pass-42", cloud.smsCode("13800000042"), "1", register);
        assertEquals("ok", register.get());

        // before login the device manager answers the SDK's own error
        Result<Object> early = new Result<>();
        devices.activeDeviceBySn("000000P0000000Q1B88C0A5A5A5A0001", "AC", "Living room", early);
        // Before any login the bind fails with the SDK's own code 5889.
        assertEquals(5889, ((MSmartErrorMessage) early.get()).getErrorCode());

        Result<Void> wrong = new Result<>();
        users.loginWithAccount("13800000042", "pass-43", new Bundle(), wrong);
        MSmartErrorMessage refused = (MSmartErrorMessage) wrong.get();
        // A wrong password gives main code 4356, the cloud's 3101 as sub-code, and the attempts
        // left in the extras: 4 here.
        assertEquals(4356, refused.getErrorCode());
        assertEquals(3101, refused.getSubErrorCode());
        assertEquals(4, ((Bundle) refused.getExtras()).getInt("leftCount"));

        Result<Void> login = new Result<>();
        users.loginWithAccount("13800000042", "pass-42", new Bundle(), login);
        assertEquals("ok", login.get());
        assertEquals(users.getUserID(), SDKContext.getInstance().getUserID());
        // The login is expected to fill the local device type name table, so "0xAC" resolves from
        // the database.
        assertEquals("Air conditioner", DBManager.getInstance().getDeviceTypeNameDao().query("0xAC").getDeviceTypeName());

        Result<Object> bind = new Result<>();
        devices.activeDeviceBySn("000000P0000000Q1B88C0A5A5A5A0001", "AC", "Living room", bind);
        assertEquals("ok", bind.get());
        // The cloud keeps the SN and the name given to the bind, and the SDK's list below shows
        // the same.
        JSONArray bound = cloud.devicesOf("13800000042");
        assertEquals(1, bound.length());
        assertEquals("000000P0000000Q1B88C0A5A5A5A0001", bound.getJSONObject(0).getString("sn"));
        assertEquals("Living room", bound.getJSONObject(0).getString("name"));

        Result<List<Bundle>> list = new Result<>();
        devices.getAllDeviceList(list);
        @SuppressWarnings("unchecked")
        List<Bundle> mine = (List<Bundle>) list.get();
        assertEquals(1, mine.size());
        assertEquals("000000P0000000Q1B88C0A5A5A5A0001", mine.get(0).getString("SN"));
        assertEquals("Living room", mine.get(0).getString("deviceName"));

        Result<Void> delete = new Result<>();
        // Deleting by the cloud's id leaves the account with no devices.
        devices.deleteDevice(bound.getJSONObject(0).getString("id"), delete);
        assertEquals("ok", delete.get());
        assertEquals(0, cloud.devicesOf("13800000042").length());
        users.logout();
    }

    @Test
    public void e_gatewayConfigFromThePluginFindsTheGateway() throws Throwable {
        // gatewayConfig must answer success with the id the cloud gave the gateway, the account's
        // first device.
        JSONObject reply = gatewayConfigFromPlugin("gw@example.com", "secret-1", "0000160000000000GW0000000000A1B2");
        assertEquals("success", reply.getString("result"));
        assertEquals(MSmartCloud.shared().devicesOf("gw@example.com").getJSONObject(0).getString("id"), reply.getString("deviceID"));
    }

    /** The page's callbacks by id, as the plugins answer them. */
    private static Map<String, String> pageReplies() {
        final Map<String, String> replies = new LinkedHashMap<>();
        JSUtil.setPage((webview, id, status, keep, message) -> {
            synchronized (replies) {
                replies.put(id, message);
            }
        });
        return replies;
    }

    /** Registers the account and configures a stand-in gateway with it through the plugin: gatewayConfig's answer. */
    private static JSONObject gatewayConfigFromPlugin(String email, String password, String sn) throws Throwable {
        // Clears the cloud, so e_ and j_ start from an empty one; the account registered here
        // stays for later tests, which f_ relies on.
        MSmartCloud cloud = MSmartCloud.shared();
        cloud.clear();
        devicehost.Device device = new devicehost.Device();
        MSmartGateway gateway = new MSmartGateway(devicehost.Device.SSID, devicehost.Device.WIFI_PASSWORD, sn, cloud).start();
        PluginHost host = new PluginHost(device.app, () -> null);
        final Map<String, String> replies = pageReplies();
        try {
            host.exec("MediaDoorLockPlugin", "registerWithEmail", new JSONArray().put("cb1").put(email).put(password));
            await(() -> replies.containsKey("cb1"));
            // gatewayConfig gets the callback id, email, password, an empty string and
            // "loopback-pass"; the gateway is stopped in finally whatever the reply.
            host.exec("MediaDoorLockPlugin", "gatewayConfig", new JSONArray().put("cb2").put(email).put(password).put("").put("loopback-pass"));
            await(() -> replies.containsKey("cb2"));
            return new JSONObject(replies.get("cb2"));
        } finally {
            JSUtil.setPage(null);
            gateway.stop();
        }
    }

    @Test
    public void f_gatewayConfigAnswersLoginFailureAndTimeOut() throws Throwable {
        // No clear here: the account with password "secret-1" is the one e_ registered, and e_
        // sorts just before f_.
        MSmartCloud cloud = MSmartCloud.shared();
        devicehost.Device device = new devicehost.Device();
        MSmartGateway gateway = new MSmartGateway(devicehost.Device.SSID, devicehost.Device.WIFI_PASSWORD,
                "0000160000000000GW0000000000C3D4", cloud).start();
        final List<String> heard = new java.util.concurrent.CopyOnWriteArrayList<>();
        gateway.setObserver(heard::add);
        PluginHost host = new PluginHost(device.app, () -> null);
        final Map<String, String> replies = pageReplies();
        try {
            // A wrong account password fails before any gateway step, and the reply carries the
            // cloud's message.
            host.exec("MediaDoorLockPlugin", "gatewayConfig", new JSONArray("[\"cb1\",\"gw@example.com\",\"not-it\",\"\",\"loopback-pass\"]"));
            await(() -> replies.containsKey("cb1"));
            JSONObject refused = new JSONObject(replies.get("cb1"));
            assertEquals("failure", refused.getString("result"));
            assertEquals("password wrong", refused.getString("msg"));

            // the router password is wrong: the gateway never joins, the SDK gives up after 120 s
            host.exec("MediaDoorLockPlugin", "gatewayConfig", new JSONArray("[\"cb2\",\"gw@example.com\",\"secret-1\",\"\",\"not-the-wifi\"]"));
            // The observer must hear the gateway's failure to join, one line, before the looper is
            // advanced.
            await(() -> heard.size() == 1);
            assertTrue(heard.get(0).startsWith("gateway could not join"));
            // Moves the main looper 121 s ahead, one past the 120 s the SDK waits, so the time-out
            // fires without real waiting.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(121));
            await(() -> replies.containsKey("cb2"));
            JSONObject timedOut = new JSONObject(replies.get("cb2"));
            assertEquals("failure", timedOut.getString("result"));
            assertEquals(-1, timedOut.getInt("code"));
            assertEquals("TIME_OUT", timedOut.getString("msg"));
            assertNull(gateway.getJoinedWith());
        } finally {
            JSUtil.setPage(null);
            gateway.stop();
        }
    }

    @Test
    public void g_passwordsProfilesAndSharing() throws Exception {
        MSmartCloud cloud = MSmartCloud.shared();
        cloud.clear();
        new devicehost.Device();
        MSmartUserManager users = (MSmartUserManager) MSmartSDK.getInstance().getSDKManager(MSmartSDK.USER_MANAGER_NAME);
        MSmartUserDeviceManager devices = (MSmartUserDeviceManager) MSmartSDK.getInstance().getSDKManager(MSmartSDK.DEVICE_MANAGER_NAME);
        Result<Void> bob = new Result<>();
        users.registerWithEmail("bob@example.com", "bob-1", "1", bob);
        assertEquals("ok", bob.get());
        Result<Void> sms = new Result<>();
        users.getVerifyCodeBySMS("13800000043", "1", sms);
        assertEquals("ok", sms.get());
        Result<Void> register = new Result<>();
        users.registerWithMobileNum("13800000043", "old-43", cloud.smsCode("13800000043"), "1", register);
        assertEquals("ok", register.get());

        // forgotten password: a code by SMS, then the reset
        Result<Void> code = new Result<>();
        // Type "2" requests the code for the phone reset; the code read from the cloud is then the
        // one for this request.
        users.getVerifyCodeBySMS("13800000043", "2", code);
        assertEquals("ok", code.get());
        Result<Void> reset = new Result<>();
        users.resetPwdByPhone("13800000043", cloud.smsCode("13800000043"), "new-43", reset);
        assertEquals("ok", reset.get());
        Result<Void> login = new Result<>();
        users.loginWithAccount("13800000043", "new-43", new Bundle(), login);
        assertEquals("ok", login.get());

        Result<Void> wrongOld = new Result<>();
        users.modifyPassword("old-43", "newer-43", wrongOld);
        // After the reset the old password no longer works: 3101.
        assertEquals(3101, ((MSmartErrorMessage) wrongOld.get()).getSubErrorCode());
        Result<Void> modify = new Result<>();
        users.modifyPassword("new-43", "newer-43", modify);
        assertEquals("ok", modify.get());

        Result<Bundle> search = new Result<>();
        users.searchUserByAccount("bob@example.com", search);
        // bob's id comes from the search and is needed for the user list and the cancel below.
        String bobId = ((Bundle) search.get()).getString("userId");
        assertEquals("bob@example.com", ((Bundle) search.get()).getString("userEmail"));

        Result<Object> bind = new Result<>();
        devices.activeDeviceBySn("000000P0000000Q1B88C0A5A5A5A0002", "AC", "Bedroom", bind);
        assertEquals("ok", bind.get());
        String deviceId = cloud.devicesOf("13800000043").getJSONObject(0).getString("id");
        Result<Void> invite = new Result<>();
        devices.inviteDeviceUser(deviceId, "bob@example.com", invite);
        assertEquals("ok", invite.get());
        Result<List<Bundle>> sharedWith = new Result<>();
        devices.getDeviceUserList(deviceId, sharedWith);
        @SuppressWarnings("unchecked")
        List<Bundle> usersOfDevice = (List<Bundle>) sharedWith.get();
        assertEquals(1, usersOfDevice.size());
        assertEquals(bobId, usersOfDevice.get(0).getString("userId"));
        Result<Void> cancel = new Result<>();
        devices.deleteDeviceUser(deviceId, bobId, cancel);
        assertEquals("ok", cancel.get());
        Result<Void> cancelAgain = new Result<>();
        // Cancelling again is refused with sub-code 3105, as bob no longer shares the device.
        devices.deleteDeviceUser(deviceId, bobId, cancelAgain);
        assertEquals(3105, ((MSmartErrorMessage) cancelAgain.get()).getSubErrorCode());
        users.logout();
    }

    @Test
    public void h_sessionPushTokenAndLogout() throws Exception {
        MSmartCloud cloud = MSmartCloud.shared();
        cloud.clear();
        new devicehost.Device();
        MSmartUserManager users = (MSmartUserManager) MSmartSDK.getInstance().getSDKManager(MSmartSDK.USER_MANAGER_NAME);
        Result<Void> register = new Result<>();
        users.registerWithEmail("carol@example.com", "carol-1", "1", register);
        assertEquals("ok", register.get());
        Result<Void> login = new Result<>();
        users.loginWithAccount("carol@example.com", "carol-1", new Bundle(), login);
        assertEquals("ok", login.get());

        Result<Void> token = new Result<>();
        users.updatePushToken("push-token-1", token);
        assertEquals("ok", token.get());
        // The cloud keeps the token per account; it must still be the first one after the refused
        // late update below.
        assertEquals("push-token-1", cloud.pushToken("carol@example.com"));
        Result<Void> session = new Result<>();
        users.updateUserSession(session);
        assertEquals("ok", session.get());

        users.logout();
        await(() -> !SDKContext.getInstance().isLogined());
        // After logout the cloud no longer holds the account's session.
        assertFalse(cloud.hasSession("carol@example.com"));
        Result<Void> late = new Result<>();
        users.updatePushToken("push-token-2", late);
        // After logout the SDK refuses with its own 5889, and the cloud's token stays
        // "push-token-1".
        assertEquals(5889, ((MSmartErrorMessage) late.get()).getErrorCode());
        assertEquals("push-token-1", cloud.pushToken("carol@example.com"));
    }

    @Test
    public void i_deviceDataGoesThroughTheCloudWhenNotOnTheLan() throws Exception {
        MSmartCloud cloud = MSmartCloud.shared();
        cloud.clear();
        new devicehost.Device();
        MSmartUserManager users = (MSmartUserManager) MSmartSDK.getInstance().getSDKManager(MSmartSDK.USER_MANAGER_NAME);
        MSmartUserDeviceManager devices = (MSmartUserDeviceManager) MSmartSDK.getInstance().getSDKManager(MSmartSDK.DEVICE_MANAGER_NAME);
        Result<Void> register = new Result<>();
        users.registerWithEmail("dave@example.com", "dave-1", "1", register);
        assertEquals("ok", register.get());
        Result<Void> login = new Result<>();
        users.loginWithAccount("dave@example.com", "dave-1", new Bundle(), login);
        assertEquals("ok", login.get());
        Result<Object> bind = new Result<>();
        devices.activeDeviceBySn("000000P0000000Q1B88C0A5A5A5A0003", "AC", "Study", bind);
        assertEquals("ok", bind.get());
        // No appliance runs in this test, so there is no LAN channel and the data has to go
        // through the cloud.
        String deviceId = cloud.devicesOf("dave@example.com").getJSONObject(0).getString("id");

        // A control frame with body 0x40 0x01 0x42, type 0xAC and message id 7; the reply body
        // must echo it.
        byte[] on = com.branoro.msmartsdk.access.common.UartDatagram.encodeDataBytes(new byte[]{0x40, 0x01, 0x42},
                com.branoro.msmartsdk.access.common.UartDatagram.MSG_TYPE_DEV_CONTROL, (byte) 0xAC, (byte) 7).getRawDataBytes();
        Result<byte[]> control = new Result<>();
        devices.sendDeviceData(deviceId, on, control);
        com.branoro.msmartsdk.access.common.UartDatagram answer =
                com.branoro.msmartsdk.access.common.UartDatagram.fromDataBytes((byte[]) control.get());
        assertArrayEquals(new byte[]{0x40, 0x01, 0x42}, answer.getBody());

        // A query frame with body 0x41 and message id 8; its reply must carry the state the
        // control set, 0x40 0x01 0x42.
        byte[] query = com.branoro.msmartsdk.access.common.UartDatagram.encodeDataBytes(new byte[]{0x41},
                com.branoro.msmartsdk.access.common.UartDatagram.MSG_TYPE_DEV_QUERY, (byte) 0xAC, (byte) 8).getRawDataBytes();
        Result<byte[]> state = new Result<>();
        devices.sendDeviceData(deviceId, query, state);
        assertArrayEquals(new byte[]{0x40, 0x01, 0x42},
                com.branoro.msmartsdk.access.common.UartDatagram.fromDataBytes((byte[]) state.get()).getBody());
        users.logout();
        await(() -> !SDKContext.getInstance().isLogined());
    }

    @Test
    public void j_gatewayOwnerSeesItsHome() throws Throwable {
        MSmartCloud cloud = MSmartCloud.shared();
        // Configures a gateway for a new account through the plugin; the calls below run under the
        // account the plugin logged in.
        assertEquals("success", gatewayConfigFromPlugin("erin@example.com", "erin-1", "0000160000000000GW0000000000E5F6").getString("result"));
        final List<Object> homes = new java.util.concurrent.CopyOnWriteArrayList<>();
        // Each GatewayVM call answers through its own callback interface into a list; an Error
        // goes into the same list, so the cast below fails if the call failed.
        com.branoro.msmartsdk.b2blibs.viewmodel.GatewayVM.getInstance().getFamilyListNewFromServer(
                new com.branoro.msmartsdk.b2blibs.viewmodel.GatewayVM.OnGetFamilyListNewCallBack() {
                    @Override
                    public void onComplete(List<com.branoro.msmartsdk.b2blibs.gateway.GWFamilyNewBean> families) {
                        homes.addAll(families);
                    }

                    @Override
                    public void onError(com.branoro.msmartsdk.b2blibs.common.Error error) {
                        homes.add(error);
                    }
                });
        await(() -> !homes.isEmpty());
        com.branoro.msmartsdk.b2blibs.gateway.GWFamilyNewBean home = (com.branoro.msmartsdk.b2blibs.gateway.GWFamilyNewBean) homes.get(0);
        assertEquals("Home 1", home.getHouseName());
        // The home's owner must be the logged-in user.
        assertEquals(SDKContext.getInstance().getUserID(), home.getUserId());

        // the home's domains, and the gateway in its domain
        final List<Object> domains = new java.util.concurrent.CopyOnWriteArrayList<>();
        com.branoro.msmartsdk.b2blibs.viewmodel.GatewayVM.getInstance().getDomainList(home.getHouseId(),
                new com.branoro.msmartsdk.b2blibs.viewmodel.GatewayVM.OnGetDomainListCallBack() {
                    @Override
                    public void onComplete(List<com.branoro.msmartsdk.b2blibs.gateway.GWDomainBean> list) {
                        domains.addAll(list);
                    }

                    @Override
                    public void onError(com.branoro.msmartsdk.b2blibs.common.Error error) {
                        domains.add(error);
                    }
                });
        await(() -> !domains.isEmpty());
        com.branoro.msmartsdk.b2blibs.gateway.GWDomainBean domain = (com.branoro.msmartsdk.b2blibs.gateway.GWDomainBean) domains.get(0);
        assertEquals("Gateway", domain.getName());
        final List<Object> members = new java.util.concurrent.CopyOnWriteArrayList<>();
        com.branoro.msmartsdk.b2blibs.viewmodel.GatewayVM.getInstance().getDomainDeviceList(home.getHouseId(), domain.getId(),
                new com.branoro.msmartsdk.b2blibs.viewmodel.GatewayVM.OnGetDomainDeviceListCallBack() {
                    @Override
                    public void onComplete(List<com.branoro.msmartsdk.b2blibs.gateway.GWDomainBean.GWDomainDevice> list) {
                        members.addAll(list);
                    }

                    @Override
                    public void onError(com.branoro.msmartsdk.b2blibs.common.Error error) {
                        members.add(error);
                    }
                });
        await(() -> !members.isEmpty());
        com.branoro.msmartsdk.b2blibs.gateway.GWDomainBean.GWDomainDevice member = (com.branoro.msmartsdk.b2blibs.gateway.GWDomainBean.GWDomainDevice) members.get(0);
        assertEquals(home.getHouseId(), member.getHouseId());
        // The domain's first member belongs to the same home and has node type "1".
        assertEquals("1", member.getNodeType());

        // that device's details: its home, domain and gateway
        final List<Object> infos = new java.util.concurrent.CopyOnWriteArrayList<>();
        // The device info is asked for by the member's id, with "applianceId" as its kind and two
        // nulls; the answer must name its home, domain and master.
        com.branoro.msmartsdk.b2blibs.viewmodel.GatewayVM.getInstance().getDeviceInfo(member.getDevId(), "applianceId", null, null,
                new com.branoro.msmartsdk.b2blibs.viewmodel.GatewayVM.OnGetDeviceNewCallBack() {
                    @Override
                    public void onComplete(com.branoro.msmartsdk.b2blibs.gateway.http.DeviceNew device) {
                        infos.add(device);
                    }

                    @Override
                    public void onError(com.branoro.msmartsdk.b2blibs.common.Error error) {
                        infos.add(error);
                    }
                });
        await(() -> !infos.isEmpty());
        com.branoro.msmartsdk.b2blibs.gateway.http.DeviceNew info = (com.branoro.msmartsdk.b2blibs.gateway.http.DeviceNew) infos.get(0);
        assertEquals("Gateway", info.devName);
        assertEquals(home.getHouseId(), info.house.houseId);
        assertEquals(domain.getId(), info.domain.domainId);

        // the scenes the gateway keeps
        cloud.addScene(info.master.masterId, 7, 2, "Away");
        // Scene 7 was added under the master id the device info gave; the list must return it with
        // its name.
        final List<Object> scenes = new java.util.concurrent.CopyOnWriteArrayList<>();
        com.branoro.msmartsdk.b2blibs.viewmodel.GatewayVM.getInstance().getSceneList(info.master.masterId,
                new com.branoro.msmartsdk.b2blibs.viewmodel.GatewayVM.OnGetSceneListCallBack() {
                    @Override
                    public void onComplete(List<com.branoro.msmartsdk.b2blibs.gateway.GWSceneBean> list) {
                        scenes.addAll(list);
                    }

                    @Override
                    public void onError(com.branoro.msmartsdk.b2blibs.common.Error error) {
                        scenes.add(error);
                    }
                });
        await(() -> !scenes.isEmpty());
        com.branoro.msmartsdk.b2blibs.gateway.GWSceneBean scene = (com.branoro.msmartsdk.b2blibs.gateway.GWSceneBean) scenes.get(0);
        assertEquals(7, scene.getSceneId());
        assertEquals("Away", scene.getName());
    }

    @Test
    public void k_sdkAccountAndThirdPartyLogins() throws Exception {
        MSmartCloud cloud = MSmartCloud.shared();
        cloud.clear();
        new devicehost.Device();
        MSmartUserManager users = (MSmartUserManager) MSmartSDK.getInstance().getSDKManager(MSmartSDK.USER_MANAGER_NAME);
        Result<Void> register = new Result<>();
        users.registerWithEmail("gina@example.com", "gina-1", "1", register);
        assertEquals("ok", register.get());

        Result<Bundle> wrong = new Result<>();
        // With a wrong password the SDK login gives 3101; the right one answers a Bundle with the
        // user id and the login account.
        users.loginSDKWithAccount("gina@example.com", "gina-2", "1", new Bundle(), wrong);
        assertEquals(3101, ((MSmartErrorMessage) wrong.get()).getSubErrorCode());
        Result<Bundle> sdk = new Result<>();
        users.loginSDKWithAccount("gina@example.com", "gina-1", "1", new Bundle(), sdk);
        Bundle gina = (Bundle) sdk.get();
        assertEquals(SDKContext.getInstance().getUserID(), gina.getString("userId"));
        assertEquals("gina@example.com", gina.getString("loginAccount"));
        users.logout();
        await(() -> !SDKContext.getInstance().isLogined());

        // a third party's token: the first login makes the account, the next finds it
        Result<Bundle> first = new Result<>();
        // The first third-party login creates the account and returns its id; the second with the
        // same token must return the same id.
        users.loginWithThirdUser("Frank", "wx-openid-123", 1, new Bundle(), first);
        String frank = ((Bundle) first.get()).getString("userId");
        users.logout();
        await(() -> !SDKContext.getInstance().isLogined());
        Result<Bundle> again = new Result<>();
        users.loginWithThirdUser("Frank", "wx-openid-123", 1, new Bundle(), again);
        assertEquals(frank, ((Bundle) again.get()).getString("userId"));
        users.logout();
        await(() -> !SDKContext.getInstance().isLogined());
    }

    /** Collects what the gateway services' callbacks are given: "ok", the data, or the error. */
    static final class Gw extends Result<Object> implements GatewayVM.OnCallBack, GatewayVM.OnExecuteSceneCallBack,
            GatewayVM.OnSetGatewayEnabledCallBack, GatewayVM.OnQRCodeGetCallBack, GatewayVM.OnGetSubDeviceCallBack,
            GatewayVM.OnGetDeviceListNewCallBack, GatewayVM.OnSubConfigListener, ServerVM.OnAppToBaseTransmitCallBack,
            GatewayVM.OnLoginCallBack {
        /**
         * Kept apart from value because the QR URL arrives before the login completes, and the
         * test needs both.
         */
        volatile String qrCode;

        @Override
        public void onQRCodeGet(String url) {
            qrCode = url;
        }

        @Override
        public void onComplete(String data) {
            // Several interfaces share onComplete(String); the string is stored as given, like
            // each other data type below.
            value = data;
        }

        @Override
        public void onComplete(GWSubDeviceBean device) {
            value = device;
        }

        @Override
        public void onComplete(List<DeviceNew> list) {
            value = list;
        }

        @Override
        public void onSuccess(SubDevice device) {
            value = device;
        }

        @Override
        public void onError(com.branoro.msmartsdk.b2blibs.common.Error error) {
            value = error;
        }
    }

    /** A new account, logged in, owning a configured gateway: the gateway's id. */
    private static String gatewayOwner(String email, String sn) throws Exception {
        // Clears the cloud, registers and logs in the account, then has the cloud add a gateway
        // for it and returns that gateway's id.
        MSmartCloud cloud = MSmartCloud.shared();
        cloud.clear();
        new devicehost.Device();
        MSmartUserManager users = (MSmartUserManager) MSmartSDK.getInstance().getSDKManager(MSmartSDK.USER_MANAGER_NAME);
        Result<Void> register = new Result<>();
        users.registerWithEmail(email, "pass-1", "1", register);
        assertEquals("ok", register.get());
        Result<Void> login = new Result<>();
        users.loginWithAccount(email, "pass-1", new Bundle(), login);
        assertEquals("ok", login.get());
        return cloud.addGateway(email, sn);
    }

    /**
     * Logs out through the user manager and waits, for tests that keep no manager in a local.
     */
    private static void logout() throws Exception {
        logout((MSmartUserManager) MSmartSDK.getInstance().getSDKManager(MSmartSDK.USER_MANAGER_NAME));
    }

    @Test
    public void l1_qrCodeLoginScannedByTheGateway() throws Exception {
        MSmartCloud cloud = MSmartCloud.shared();
        String gatewayId = gatewayOwner("hana@example.com", "0000160000000000GW0000000000A1B2");
        // The owner's user id is read from the cloud's record of the gateway.
        String hana = cloud.devicesOf("hana@example.com").getJSONObject(0).getString("userId");
        // Logged out before the QR login, so the login below can only come from the scan.
        logout();

        // the phone shows a login QR code; the gateway scans it, and the phone is in as the gateway's owner
        Gw qr = new Gw();
        GatewayVM.getInstance().requestQRCodeLogin("Panel", qr);
        await(() -> qr.qrCode != null);
        // The QR URL must start with "app/syncid:", followed by the sync id.
        assertTrue(qr.qrCode, qr.qrCode.startsWith("app/syncid:"));
        // A made-up code is refused; only the one shown logs the phone in.
        assertFalse(cloud.scanLoginCode(gatewayId, "app/syncid:0"));
        assertTrue(cloud.scanLoginCode(gatewayId, qr.qrCode));
        assertEquals("ok", qr.get());
        assertTrue(SDKContext.getInstance().isLogined());
        assertEquals(hana, SDKContext.getInstance().getUserID());
        MSmartUserManager users = (MSmartUserManager) MSmartSDK.getInstance().getSDKManager(MSmartSDK.USER_MANAGER_NAME);
        Result<Void> session = new Result<>();
        users.updateUserSession(session);
        assertEquals("ok", session.get());

        // after the scan the phone renews its session and logs in with it again
        Result<Void> renew = new Result<>();
        // Called with null as first argument; the session must renew and the user stay the same.
        GatewayVM.getInstance().updateScanSession(null, renew);
        assertEquals("ok", renew.get());
        assertEquals(hana, SDKContext.getInstance().getUserID());
        Result<Void> again = new Result<>();
        users.updateUserSession(again);
        assertEquals("ok", again.get());

        // a login by the sync id: the cloud gives a new session and the SDK logs in with it
        Gw unknown = new Gw();
        // An unknown sync id "0" fails with sub-code 3105 and leaves the view-model logged out.
        GatewayVM.getInstance().login("0", unknown);
        assertEquals(3105, ((com.branoro.msmartsdk.b2blibs.common.Error) unknown.get()).getSubCode());
        assertTrue(GatewayVM.getInstance().isLogout());
        Gw login = new Gw();
        // The sync id follows the first ':': "app/syncid:" is 11 characters, so for
        // "app/syncid:XY" indexOf gives 10 and substring(11) is "XY".
        GatewayVM.getInstance().login(qr.qrCode.substring(qr.qrCode.indexOf(':') + 1), login);
        assertEquals("ok", login.get());
        assertTrue(GatewayVM.getInstance().isLogin());
        assertEquals(hana, SDKContext.getInstance().getUserID());
        Result<Void> third = new Result<>();
        users.updateUserSession(third);
        assertEquals("ok", third.get());
        Result<Void> renewed = new Result<>();
        GatewayVM.getInstance().updateScanSession(null, renewed);
        assertEquals("ok", renewed.get());

        // stored credentials let it log in automatically until a logout clears them
        assertTrue(GatewayVM.getInstance().autoLogin());
        // autoLogin succeeded on the stored credentials; after logout(true) the listener must
        // report false, and autoLogin must then fail.
        final List<Boolean> loggedOut = new ArrayList<>();
        GatewayVM.OnLogoutListener listener = new GatewayVM.OnLogoutListener() {
            @Override
            public void onLogout(boolean isForce2Offline) {
                loggedOut.add(isForce2Offline);
            }
        };
        GatewayVM.getInstance().addOnLogoutListener(listener);
        GatewayVM.getInstance().logout(true);
        // Removed right after logout so the list holds only this call's notice.
        GatewayVM.getInstance().removeOnLogoutListener(listener);
        assertEquals(java.util.Collections.singletonList(false), loggedOut);
        assertTrue(GatewayVM.getInstance().isLogout());
        assertFalse(GatewayVM.getInstance().autoLogin());
        logout();
    }

    @Test
    public void l2_homeDeviceListFromTheServer() throws Exception {
        MSmartCloud cloud = MSmartCloud.shared();
        String gatewayId = gatewayOwner("ivan@example.com", "0000160000000000GW0000000000C3D4");
        MSmartUserDeviceManager devices = (MSmartUserDeviceManager) MSmartSDK.getInstance().getSDKManager(MSmartSDK.DEVICE_MANAGER_NAME);
        Result<Object> bind = new Result<>();
        devices.activeDeviceBySn("000000P0000000Q1B88C0A5A5A5A0005", "0xAC", "Kitchen", bind);
        assertEquals("ok", bind.get());
        // The account holds the gateway and the bound appliance; the loop keeps the id that is not
        // the gateway's.
        String acId = null;
        for (int i = 0; i < cloud.devicesOf("ivan@example.com").length(); i++) {
            if (!gatewayId.equals(cloud.devicesOf("ivan@example.com").getJSONObject(i).getString("id"))) {
                acId = cloud.devicesOf("ivan@example.com").getJSONObject(i).getString("id");
            }
        }

        Gw list = new Gw();
        // The home id is "H" followed by the gateway id; both devices must carry that home and the
        // gateway as master.
        GatewayVM.getInstance().getDeviceListNewFromServer("H" + gatewayId, null, null, GatewayVM.ALL_FILEDS, list);
        @SuppressWarnings("unchecked")
        List<DeviceNew> home = (List<DeviceNew>) list.get();
        assertEquals(2, home.size());
        for (DeviceNew device : home) {
            assertEquals("H" + gatewayId, device.house.houseId);
            assertEquals(gatewayId, device.master.masterId);
        }
        // the appliance is kept locally with its SN decrypted, the gateway is not
        Device kitchen = DBManager.getInstance().getDeviceDao().queryByDeviceID(acId);
        // The appliance is stored with the name and plain SN it was bound with, while the gateway
        // has no local record.
        assertEquals("Kitchen", kitchen.getDeviceName());
        assertEquals("000000P0000000Q1B88C0A5A5A5A0005", kitchen.getDeviceSN());
        assertNull(DBManager.getInstance().getDeviceDao().queryByDeviceID(gatewayId));

        Gw stranger = new Gw();
        // "H0" is no home of this account: 3105.
        GatewayVM.getInstance().getDeviceListNewFromServer("H0", null, null, GatewayVM.ALL_FILEDS, stranger);
        assertEquals(3105, ((com.branoro.msmartsdk.b2blibs.common.Error) stranger.get()).getSubCode());
        logout();
    }

    @Test
    public void l3_gatewayRunsItsScenes() throws Exception {
        MSmartCloud cloud = MSmartCloud.shared();
        String gatewayId = gatewayOwner("jana@example.com", "0000160000000000GW0000000000E5F7");
        // Scene 3 is added to the gateway and runs; scene 4 does not exist and is refused with
        // 3105.
        cloud.addScene(gatewayId, 3, 1, "Home");
        Gw run = new Gw();
        GatewayVM.getInstance().executeScene(3, gatewayId, run);
        assertEquals("ok", run.get());
        Gw unknown = new Gw();
        GatewayVM.getInstance().executeScene(4, gatewayId, unknown);
        assertEquals(3105, ((com.branoro.msmartsdk.b2blibs.common.Error) unknown.get()).getSubCode());
        logout();
    }

    @Test
    public void l4_appToBaseTransmitReachesTheDevice() throws Exception {
        MSmartCloud cloud = MSmartCloud.shared();
        gatewayOwner("karl@example.com", "0000160000000000GW0000000000E5F8");
        MSmartUserDeviceManager devices = (MSmartUserDeviceManager) MSmartSDK.getInstance().getSDKManager(MSmartSDK.DEVICE_MANAGER_NAME);
        Result<Object> bind = new Result<>();
        devices.activeDeviceBySn("000000P0000000Q1B88C0A5A5A5A0006", "0xAC", "Hall", bind);
        assertEquals("ok", bind.get());
        // Index 1: the gateway from gatewayOwner is the account's first device, the bound AC its
        // second.
        String acId = cloud.devicesOf("karl@example.com").getJSONObject(1).getString("id");
        // A control frame with body 0x40 0x01 0x44, wrapped next in a LAN frame of type 0x20 with
        // message id 5, the AC's id as device id and both flags false, then written as decimal
        // numbers.
        byte[] on = UartDatagram.encodeDataBytes(new byte[]{0x40, 0x01, 0x44}, UartDatagram.MSG_TYPE_DEV_CONTROL, (byte) 0xAC, (byte) 5).getRawDataBytes();
        String datagram = com.branoro.msmartsdk.common.utils.Util.bytesToDecString(com.branoro.msmartsdk.access.common.WifiDatagram
                .buildDatagram(on, (short) 0x20, 5, acId, false, false).toBytes());

        // ServerVM's arguments reach TransmitDataTask as (host, port, proType, request params, data)
        Gw transmit = new Gw();
        ServerVM.getInstance().appTobaseTransmit("iot.example", 443, "2", "{\"applianceId\":\"" + acId + "\"}", datagram, transmit);
        com.branoro.msmartsdk.access.common.WifiDatagram reply = com.branoro.msmartsdk.access.common.WifiDatagram.parseDataBytes(
                com.branoro.msmartsdk.common.utils.Util.decStringToBytes((String) transmit.get()));
        // The reply is read back from decimal numbers and parsed as a LAN frame, and its UART body
        // must echo the control body.
        assertArrayEquals(new byte[]{0x40, 0x01, 0x44}, UartDatagram.fromDataBytes(reply.getBody()).getBody());
        Gw stranger = new Gw();
        // An applianceId the account does not hold is refused with 3105.
        ServerVM.getInstance().appTobaseTransmit("iot.example", 443, "2", "{\"applianceId\":\"999999\"}", datagram, stranger);
        assertEquals(3105, ((com.branoro.msmartsdk.b2blibs.common.Error) stranger.get()).getSubCode());
        logout();
    }

    @Test
    public void l4_appToBaseTransmitWithParamsNotAJsonObjectIsAnError() throws Exception {
        final List<Object> replies = new java.util.concurrent.CopyOnWriteArrayList<>();
        // No login is needed: params that are not a JSON object must end in onError, and only that
        // is checked.
        ServerVM.getInstance().appTobaseTransmit("iot.example", 443, "2", "applianceId=1", "0", new ServerVM.OnAppToBaseTransmitCallBack() {
            @Override
            public void onComplete(String s) {
                replies.add("complete " + s);
            }

            @Override
            public void onError(com.branoro.msmartsdk.b2blibs.common.Error error) {
                replies.add(error);
            }
        });
        await(() -> !replies.isEmpty());
        assertTrue(replies.toString(), replies.get(0) instanceof com.branoro.msmartsdk.b2blibs.common.Error);
    }

    @Test
    public void l5_subDevicesAndDefence() throws Exception {
        MSmartCloud cloud = MSmartCloud.shared();
        String gatewayId = gatewayOwner("lena@example.com", "0000160000000000GW0000000000E5F9");
        // the gateway is told to take a two-key switch; the switch joins when put in pairing mode
        Gw config = new Gw();
        // Only the request to take the switch is sent here; the answer comes once the cloud pairs
        // it.
        GatewayVM.getInstance().subDeviceConfig(GatewayVM.MODEL_ID_SWITCH_TWO, gatewayId, config);
        // pairSubDevice is retried every round until it returns non-null; its checked exceptions
        // are rethrown unchecked because a BooleanSupplier cannot throw them.
        await(() -> {
            try {
                return cloud.pairSubDevice(gatewayId, GatewayVM.MODEL_ID_SWITCH_TWO, "Hall switch") != null;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        SubDevice joined = (SubDevice) config.get();
        assertEquals("Hall switch", joined.nodename);
        assertEquals(GatewayVM.MODEL_ID_SWITCH_TWO, joined.modelid);
        // Once the switch has joined, pairing another model is refused with null.
        assertNull(cloud.pairSubDevice(gatewayId, GatewayVM.MODEL_ID_SWITCH_ONE, "Other"));

        Gw off = new Gw();
        GatewayVM.getInstance().getSubDeviceStatus(gatewayId, joined.nodeid, joined.modelid, off);
        // The two-key switch reports two ends, and end 1 starts off.
        assertEquals(2, ((GWSubDeviceBean) off.get()).getEndList().size());
        assertEquals(0, ((GWSubDeviceBean) off.get()).getEndList().get(1).getOnOff());
        Gw unknown = new Gw();
        GatewayVM.getInstance().getSubDeviceStatus("999999", joined.nodeid, joined.modelid, unknown);
        assertTrue(unknown.get() instanceof com.branoro.msmartsdk.b2blibs.common.Error);
        Gw control = new Gw();
        // Controls the switch's node with arguments 2, 1 and 0; afterwards end 1 must read on and
        // end 0 stay off.
        GatewayVM.getInstance().executeSubDeviceControl(gatewayId, joined.nodeid, 2, 1, 0, control);
        assertEquals("ok", control.get());
        // a control the cloud refuses (a gateway the user doesn't hold) is an error, through both forms
        Gw refused = new Gw();
        GatewayVM.getInstance().executeSubDeviceControl("999999", joined.nodeid, 2, 1, 0, refused);
        assertTrue(refused.get() instanceof com.branoro.msmartsdk.b2blibs.common.Error);
        Gw refusedByModel = new Gw();
        GatewayVM.getInstance().executeSubDeviceControl("999999", joined.nodeid, joined.modelid, 2, 1, 0, refusedByModel);
        assertTrue(refusedByModel.get() instanceof com.branoro.msmartsdk.b2blibs.common.Error);
        Gw defence = new Gw();
        // Defence on: the switch's guard must read 1, and the family list's gateway must report
        // defending with one sub-device.
        GatewayVM.getInstance().setDefenceEnabled(gatewayId, true, defence);
        assertEquals("ok", defence.get());
        Gw on = new Gw();
        GatewayVM.getInstance().getSubDeviceStatus(gatewayId, joined.nodeid, joined.modelid, on);
        GWSubDeviceBean now = (GWSubDeviceBean) on.get();
        assertEquals(1, now.getEndList().get(1).getOnOff());
        assertEquals(0, now.getEndList().get(0).getOnOff());
        assertEquals(1, now.getGuard());
        final List<Object> homes = new java.util.concurrent.CopyOnWriteArrayList<>();
        GatewayVM.getInstance().getFamilyListFromServer(new GatewayVM.OnGetFamilyListCallBack() {
            @Override
            public void onComplete(List<com.branoro.msmartsdk.b2blibs.gateway.GWFamilyBean> families) {
                homes.addAll(families);
            }

            @Override
            public void onError(com.branoro.msmartsdk.b2blibs.common.Error error) {
                homes.add(error);
            }
        });
        await(() -> !homes.isEmpty());
        com.branoro.msmartsdk.b2blibs.gateway.GWBean home = ((com.branoro.msmartsdk.b2blibs.gateway.GWFamilyBean) homes.get(0)).getGatewayBean();
        assertEquals(gatewayId, home.getGatewayId());
        assertTrue(home.isDefending());
        assertEquals(1, home.getSubDeviceCount());

        final List<Object> subs = new java.util.concurrent.CopyOnWriteArrayList<>();
        GatewayVM.getInstance().getSubDeviceList(gatewayId, new GatewayVM.OnGetSubDeviceListCallBack() {
            @Override
            public void onComplete(List<GWSubDeviceBean> list) {
                subs.addAll(list);
                // "done" follows the list, so a size of 2 means exactly one sub-device.
                subs.add("done");
            }

            @Override
            public void onError(com.branoro.msmartsdk.b2blibs.common.Error error) {
                subs.add(error);
            }
        });
        await(() -> !subs.isEmpty());
        assertEquals(2, subs.size());
        assertEquals(1, ((GWSubDeviceBean) subs.get(0)).getGuard());

        Gw strangerDefence = new Gw();
        GatewayVM.getInstance().setDefenceEnabled("999999", false, strangerDefence);
        // Defence on a gateway the user does not hold: 3105.
        assertEquals(3105, ((com.branoro.msmartsdk.b2blibs.common.Error) strangerDefence.get()).getSubCode());
        logout();
    }

    @Test
    public void l6_b2bBindsGatewayApplianceAndDevice() throws Exception {
        MSmartCloud cloud = MSmartCloud.shared();
        gatewayOwner("mona@example.com", "0000160000000000GW0000000000F1A1");
        Result<Bundle> gateway = new Result<>();
        // The B2B gateway bind by SN answers the new id and the home id, "H" followed by that id.
        com.branoro.msmartsdk.access.B2BServerManager.activeGatewayBySnB2B("0000160000000000GW0000000000F1A2", "Hall gateway", "0x16",
                null, null, null, null, null, gateway);
        String gatewayId = ((Bundle) gateway.get()).getString("applianceid");
        assertEquals("H" + gatewayId, ((Bundle) gateway.get()).getString("houseid"));

        Result<Bundle> appliance = new Result<>();
        // The AC is bound under the gateway given by id, and the fan below through DeviceVM into
        // the home given by its id.
        com.branoro.msmartsdk.access.B2BServerManager.activeDeviceBySnB2B("000000P0000000Q1B88C0A5A5A5A0007", "Hall AC", "0xAC",
                null, null, gatewayId, null, appliance);
        String acId = ((Bundle) appliance.get()).getString("applianceid");
        Result<Bundle> device = new Result<>();
        com.branoro.msmartsdk.b2blibs.viewmodel.DeviceVM.getInstance().bindDeviceB2B(0, "000000P0000000Q1B88C0A5A5A5A0008", "Hall fan", "0xFA",
                null, null, "H" + gatewayId, device);
        String fanId = ((Bundle) device.get()).getString("devId");
        final List<Object> members = new java.util.concurrent.CopyOnWriteArrayList<>();
        GatewayVM.OnGetDomainDeviceListCallBack listed = new GatewayVM.OnGetDomainDeviceListCallBack() {
            @Override
            public void onComplete(List<com.branoro.msmartsdk.b2blibs.gateway.GWDomainBean.GWDomainDevice> list) {
                for (com.branoro.msmartsdk.b2blibs.gateway.GWDomainBean.GWDomainDevice d : list) {
                    members.add(d.getDevId());
                }
                members.add("done");
            }

            @Override
            public void onError(com.branoro.msmartsdk.b2blibs.common.Error error) {
                members.add(error);
            }
        };
        // Domain "1" of the home lists its members in bind order, gateway, AC, fan, with "done"
        // appended after them.
        GatewayVM.getInstance().getDomainDeviceList("H" + gatewayId, "1", listed);
        await(() -> members.contains("done"));
        assertEquals(java.util.Arrays.asList(gatewayId, acId, fanId, "done"), members);

        Steps delete = new Steps();
        // The B2B delete answers with no data, so Steps stores "ok"; the AC must then be gone from
        // the cloud and from the domain.
        com.branoro.msmartsdk.access.B2BServerManager.deleteDeviceBySnB2B("000000P0000000Q1B88C0A5A5A5A0007", delete);
        assertEquals("ok", delete.get());
        assertFalse(cloud.devicesOf("mona@example.com").toString().contains("\"" + acId + "\""));
        // unbound, it has left its home
        members.clear();
        GatewayVM.getInstance().getDomainDeviceList("H" + gatewayId, "1", listed);
        await(() -> members.contains("done"));
        assertEquals(java.util.Arrays.asList(gatewayId, fanId, "done"), members);
        Result<Object> again = new Result<>();
        // Deleting the same SN again is refused with 3105.
        com.branoro.msmartsdk.access.B2BServerManager.deleteDeviceBySnB2B("000000P0000000Q1B88C0A5A5A5A0007", again);
        assertEquals(3105, ((MSmartErrorMessage) again.get()).getSubErrorCode());
        logout();
    }
}
