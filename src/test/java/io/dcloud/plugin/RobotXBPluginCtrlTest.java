/*
 * Exercises the RobotXBPluginCtrl actions for accounts, login and robot sharing, sending each
 * through PluginHost and checking the JSON result code against RobotCloud's error constants. Every
 * call puts a fresh callback id first in the arguments, then pumps the main looper until a reply
 * for that id shows up in a concurrent map. RobotCloud also plays the other side: it exposes the
 * last SMS code for an account, brings robots online, and lets other accounts ask for a robot or
 * log in elsewhere. Accounts get random names so one test's accounts never clash with another's.
 */
package io.dcloud.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.cysatro.bot.ErrorCodeMsg;
import com.cyvevio.client.view.activity.RobotVideoActivity;

import devicehost.Device;
import devicehost.PluginHost;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import io.dcloud.common.util.JSUtil;
import qhsdk.RobotCloud;

/** The robot-cloud jobs of the page, through the plugin as the DCloud bridge calls it, with the stand-in libtest. */
@RunWith(RobolectricTestRunner.class)
public class RobotXBPluginCtrlTest {
    /**
     * Keyed by callback id and holding the latest message for each; concurrent because replies may
     * be put from threads other than the test thread.
     */
    private final Map<String, String> replies = new ConcurrentHashMap<>();
    private Device device;
    private PluginHost host;
    /**
     * Numbers the callback ids of one test instance: cb1, cb2, and so on.
     */
    private int calls;

    @Before
    public void setUp() throws Exception {
        device = new Device();
        // Non-OK replies get an "ERROR " prefix, so await returns one string for both outcomes.
        JSUtil.setPage((webview, id, status, keep, message) ->
                replies.put(id, (status == JSUtil.OK ? "" : "ERROR ") + message));
        // No launcher activity is supplied; the video screen test reads its started intent from
        // the application shadow instead.
        host = new PluginHost(device.app, () -> null);
    }

    /** Calls the action with a new callback id in front of args and waits for its reply. */
    private JSONObject call(String action, Object... args) throws Throwable {
        String cb = "cb" + (++calls);
        JSONArray array = new JSONArray().put(cb);
        for (Object arg : args) {
            array.put(arg);
        }
        host.exec("RobotXBPluginCtrl", action, array);
        // Every action here answers with a JSON object, so the reply is parsed as is; an "ERROR
        // "-prefixed reply does not start with a brace and so fails to parse.
        return new JSONObject(await(cb));
    }

    private String await(String cb) throws InterruptedException {
        // A ten-second deadline, checked on every pass; the assertion fails the test naming the
        // callback id instead of looping forever.
        long end = System.currentTimeMillis() + 10000;
        while (!replies.containsKey(cb)) {
            assertTrue("no reply for " + cb, System.currentTimeMillis() < end);
            // Replies posted to the main looper run only when Robolectric idles it, so each pass
            // runs pending main-thread tasks and then sleeps 2 ms to let other threads work.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(2);
        }
        // Removing the entry lets the same id, such as "ev", be awaited again for the next event.
        return replies.remove(cb);
    }

    private static String newName() {
        // Eight hex characters of a random UUID, e.g. "u3f9a1c02", so each test works with an
        // account that was not registered before.
        return "u" + UUID.randomUUID().toString().substring(0, 8);
    }

    private void register(String account, String pwd) throws Throwable {
        assertEquals(0, call("getCodeForRegister", account, "token").getInt("result"));
        // The code is read back from RobotCloud's last SMS for the account, so getCodeForRegister
        // must come first.
        assertEquals(0, call("registerUser", account, pwd, "nick", RobotCloud.lastSms(account)).getInt("result"));
    }

    private void login(String account, String pwd) throws Throwable {
        assertEquals(0, call("loginUser", account, pwd, "1").getInt("result"));
    }

    private String robotOnline() {
        // A 32-character hex id with the dashes removed; the alias check takes substring(28) of
        // it, its last four characters.
        String deviceId = UUID.randomUUID().toString().replace("-", "");
        RobotCloud.robot(deviceId, true);
        return deviceId;
    }

    private JSONArray devices() throws Throwable {
        JSONObject reply = call("robotGetDevices");
        assertEquals(0, reply.getInt("result"));
        return reply.getJSONArray("list");
    }

    @Test
    public void registerTakesOnlyTheCodeSentToTheAccount() throws Throwable {
        String account = newName();
        assertEquals(0, call("getCodeForRegister", account, "token").getInt("result"));
        String code = RobotCloud.lastSms(account);
        assertNotNull(code);
        // Picks a code that surely differs from the real one: "000001" if the real code is
        // "000000", otherwise "000000".
        String wrong = code.equals("000000") ? "000001" : "000000";
        assertEquals(RobotCloud.ERR_WRONG_CODE, call("registerUser", account, "pw", "nick", wrong).getInt("result"));
        assertEquals(0, call("registerUser", account, "pw", "nick", code).getInt("result"));
        assertEquals(RobotCloud.ERR_ACCOUNT_EXISTS, call("getCodeForRegister", account, "token").getInt("result"));
    }

    @Test
    public void loginSucceedsOnlyWithTheRegisteredPassword() throws Throwable {
        String account = newName();
        // Logging in before registering reports a missing account rather than a wrong password.
        assertEquals(RobotCloud.ERR_NO_ACCOUNT, call("loginUser", account, "pw", "1").getInt("result"));
        register(account, "pw");
        int wrong = call("loginUser", account, "other", "1").getInt("result");
        assertEquals(RobotCloud.ERR_WRONG_PASSWORD, wrong);
        assertEquals("Error 1002", ErrorCodeMsg.showError(device.app, wrong));
        login(account, "pw");
        // getStatus answers 1 while logged in and 0 after stopLogin or a login elsewhere, as later
        // tests check.
        assertEquals(1, call("getStatus").getInt("status"));
    }

    @Test
    public void stopLoginLogsOut() throws Throwable {
        String account = newName();
        register(account, "pw");
        login(account, "pw");
        assertEquals(0, call("stopLogin").getInt("result"));
        assertEquals(0, call("getStatus").getInt("status"));
        // A second stopLogin has no session left to end, so it fails with ERR_NOT_LOGGED_IN.
        assertEquals(RobotCloud.ERR_NOT_LOGGED_IN, call("stopLogin").getInt("result"));
    }

    @Test
    public void resetPwdWithTheCodeReplacesThePassword() throws Throwable {
        String account = newName();
        register(account, "old");
        // A reset code is sent only for a registered account; a fresh random name gets
        // ERR_NO_ACCOUNT.
        assertEquals(RobotCloud.ERR_NO_ACCOUNT, call("getCodeForResetPwd", newName()).getInt("result"));
        assertEquals(0, call("getCodeForResetPwd", account).getInt("result"));
        assertEquals(0, call("resetPwd", account, "new", RobotCloud.lastSms(account), "1").getInt("result"));
        // After the reset the old password is refused with the same code as any wrong password.
        assertEquals(RobotCloud.ERR_WRONG_PASSWORD, call("loginUser", account, "old", "1").getInt("result"));
        login(account, "new");
    }

    @Test
    public void loginWithTelephoneTakesTheCodeSent() throws Throwable {
        String account = newName();
        register(account, "pw");
        assertEquals(0, call("getCodeForTelephoneLogin", account).getInt("result"));
        // loginWithTelephone takes the code first and the account second.
        assertEquals(0, call("loginWithTelephone", RobotCloud.lastSms(account), account).getInt("result"));
        assertEquals(1, call("getStatus").getInt("status"));
    }

    @Test
    public void addedRobotIsListedUntilDeleted() throws Throwable {
        String account = newName();
        register(account, "pw");
        login(account, "pw");
        String deviceId = robotOnline();
        // A random id that RobotCloud never brought online cannot be added.
        assertEquals(RobotCloud.ERR_NO_DEVICE,
                call("robotAddDevice", UUID.randomUUID().toString().replace("-", "")).getInt("result"));
        assertEquals(0, call("robotAddDevice", deviceId).getInt("result"));
        JSONArray list = devices();
        assertEquals(1, list.length());
        // The listed "deviceId" is an integer uid given by the cloud, not the hex id passed to
        // robotAddDevice; robotDelDevice takes that uid.
        int uid = list.getJSONObject(0).getInt("deviceId");
        // The default alias is "robot-" followed by the last four characters of the hex id.
        assertEquals("robot-" + deviceId.substring(28), list.getJSONObject(0).getString("alias"));

        assertEquals(0, call("robotDelDevice", uid).getInt("result"));
        assertEquals(0, devices().length());
        // Deleting the same uid again fails with ERR_NOT_FRIEND, since the robot is gone from the
        // list.
        assertEquals(RobotCloud.ERR_NOT_FRIEND, call("robotDelDevice", uid).getInt("result"));
    }

    @Test
    public void anotherAddDeviceOverridesThePendingOne() throws Throwable {
        String account = newName();
        register(account, "pw");
        login(account, "pw");
        String deviceId = robotOnline();
        // the first request's reply is still queued on the main looper when the second comes
        host.exec("RobotXBPluginCtrl", "robotAddDevice", new JSONArray().put("first").put(deviceId));
        assertEquals(0, call("robotAddDevice", deviceId).getInt("result"));
        // The first request, sent without waiting, is answered on its own callback with an error
        // carrying "override" once the second robotAddDevice takes its place.
        assertEquals("ERROR \"override\"", await("first"));
    }

    @Test
    public void ownerAnswersRequestsForTheRobot() throws Throwable {
        String owner = newName();
        String asker = newName();
        register(asker, "pw");
        register(owner, "pw");
        login(owner, "pw");
        String deviceId = robotOnline();
        call("robotAddDevice", deviceId);
        // "ev" becomes the event callback; it stays registered across events, and since await
        // removes each reply, the same id can be awaited again.
        host.exec("RobotXBPluginCtrl", "setupEventListener", new JSONArray().put("ev"));

        // asked while the owner is online: the request comes as an event, named
        assertEquals(0, RobotCloud.askFor(asker, "pw", deviceId));
        // askFor makes the asker request the robot from its own side; the owner is logged in and
        // listening, so the request arrives at once as an event.
        JSONObject event = new JSONObject(await("ev"));
        assertEquals("METHOD_QHC_CMD_RECV_ADD_ASK_REQ", event.getString("event"));
        JSONObject ask = event.getJSONArray("data").getJSONObject(0);
        assertEquals("nick", ask.getString("ask_name"));
        assertEquals(asker, ask.getString("ask_tel"));

        JSONObject pending = call("getAddRobotList");
        assertEquals(1, pending.getJSONArray("data").length());
        JSONObject request = pending.getJSONArray("data").getJSONObject(0);
        // The pending list and the event name the same request through msg_id.
        assertEquals(ask.getInt("msg_id"), request.getInt("msg_id"));
        assertEquals(0, call("agreeAddRobot", request.getInt("dev_uid"), request.getInt("msg_id"),
                request.getInt("ask_uid"), RobotCloud.ANSWER_AGREE, 1).getInt("result"));
        assertEquals(0, call("getAddRobotList").getJSONArray("data").length());
        // Once answered the request is gone, so agreeing again fails with ERR_NO_REQUEST.
        assertEquals(RobotCloud.ERR_NO_REQUEST, call("agreeAddRobot", request.getInt("dev_uid"),
                request.getInt("msg_id"), request.getInt("ask_uid"), RobotCloud.ANSWER_AGREE, 1).getInt("result"));

        // the asker hears the answer when it logs in, and now has the robot
        call("stopLogin");
        // Logging in as the asker delivers the stored answer as an "addResp" event on the
        // still-registered "ev" callback.
        login(asker, "pw");
        JSONObject answer = new JSONObject(await("ev"));
        assertEquals("addResp", answer.getString("event"));
        assertEquals(RobotCloud.ANSWER_AGREE, answer.getJSONObject("data").getInt("answer"));
        assertEquals(1, devices().length());
    }

    @Test
    public void offlineRequestsAreDeletedByMessageId() throws Throwable {
        String owner = newName();
        String asker = newName();
        register(asker, "pw");
        register(owner, "pw");
        login(owner, "pw");
        String deviceId = robotOnline();
        call("robotAddDevice", deviceId);
        call("stopLogin");
        login(asker, "pw");
        assertEquals(0, call("robotAddDevice", deviceId).getInt("result"));
        call("stopLogin");
        login(owner, "pw");

        JSONArray data = call("getAddRobotList").getJSONArray("data");
        assertEquals(1, data.length());
        // An empty array of message ids answers result 1 rather than 0, and the request stays
        // pending.
        assertEquals(1, call("delateOfflineAddRequest", new JSONArray()).getInt("result"));
        int msgId = data.getJSONObject(0).getInt("msg_id");
        // Deleting by the msg_id from getAddRobotList removes the request, leaving the list empty.
        assertEquals(0, call("delateOfflineAddRequest", new JSONArray().put(msgId)).getInt("result"));
        assertEquals(0, call("getAddRobotList").getJSONArray("data").length());
    }

    @Test
    public void eventListenerHearsOverrideAndOffline() throws Throwable {
        String account = newName();
        register(account, "pw");
        login(account, "pw");
        host.exec("RobotXBPluginCtrl", "setupEventListener", new JSONArray().put("ev1"));
        host.exec("RobotXBPluginCtrl", "setupEventListener", new JSONArray().put("ev2"));
        // Registering a second listener makes the first callback hear an "override" event.
        assertEquals("override", new JSONObject(await("ev1")).getString("event"));

        // loginElsewhere logs the same account in from another client, which ends this session:
        // ev2 hears "offline" and getStatus drops to 0.
        assertEquals(0, RobotCloud.loginElsewhere(account, "pw"));
        assertEquals("offline", new JSONObject(await("ev2")).getString("event"));
        assertEquals(0, call("getStatus").getInt("status"));
    }

    @Test
    public void goToRobotViewControllerOpensTheVideoScreen() throws Throwable {
        host.exec("RobotXBPluginCtrl", "goToRobotViewController", new JSONArray().put(10002));
        Intent started = shadowOf(device.app).getNextStartedActivity();
        assertEquals(RobotVideoActivity.class.getName(), started.getComponent().getClassName());
        // The robot id given as the only argument arrives in the intent's "to_id" extra.
        assertEquals(10002, started.getIntExtra("to_id", 0));
    }

    @Test
    public void errorCodesMapToTheirTextOrTheirDigits() {
        // showError gives "Error <code>" for the codes it knows and the bare digits otherwise, as
        // 213022 and -1 show.
        assertEquals("Error 1000", ErrorCodeMsg.showError(device.app, 1000));
        assertEquals("Error 410012", ErrorCodeMsg.showError(device.app, 410012));
        assertEquals("213022", ErrorCodeMsg.showError(device.app, 213022));
        assertEquals("-1", ErrorCodeMsg.showError(device.app, -1));
    }
}
