// Stand-in for the robot cloud (QH SDK server, not in the tree) behind libtest.so: accounts, SMS
// codes, robots, friend requests and video sessions kept in memory. stubs/native/test.c hands
// each NetApi native here; answers go back through NetApi.showRecv / showStream with the call's seq.
package qhsdk;

import com.cysatro.bot.NetApi;
import com.cysatro.bot.model.BaseInfo;
import com.cysatro.bot.model.FriendAddInfo;
import com.cysatro.bot.model.FriendVersionInfo;
import com.cysatro.bot.model.SettingParams;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RobotCloud {
    /** Result codes this stand-in answers with; the app shows them through ErrorCodeMsg. */
    public static final int ERR_BAD_ARGUMENT = 1000;
    public static final int ERR_NO_ACCOUNT = 1001;
    public static final int ERR_WRONG_PASSWORD = 1002;
    public static final int ERR_ACCOUNT_EXISTS = 1003;
    public static final int ERR_WRONG_CODE = 1004;
    public static final int ERR_NOT_LOGGED_IN = 1005;
    public static final int ERR_NO_DEVICE = 1006;
    public static final int ERR_NOT_FRIEND = 1007;
    public static final int ERR_NO_REQUEST = 1008;
    public static final int ERR_ROBOT_OFFLINE = 105012;

    /** Reply cmd ids, as NetApi's listeners read them. */
    static final int CMD_LOGIN = 1, CMD_OFFLINE = 4, CMD_ADD_DEVICE = 5, CMD_ADD_ASK = 6, CMD_RESPONSE_ADD = 7,
            CMD_ADD_RESP = 8, CMD_DELETE = 9, CMD_FRIEND_LIST = 10, CMD_ADD_MSGS = 11, CMD_DEL_ADD_MSGS = 12,
            CMD_BASE_INFO = 16, CMD_SETTING = 26;
    /** Setting/post types the robot understands. */
    static final int TYPE_VIDEO_SESSION = 1050880, TYPE_VIDEO_CLOSE = 1050881, TYPE_MOTION = 1050624,
            TYPE_TEXT = 7340289, TYPE_DIALOG = 7340290;
    /** Answer of friendResponseAdd that grants the request. */
    public static final int ANSWER_AGREE = 1;

    public interface Observer {
        void onCloud(String line);
    }

    private static class Account {
        int uid;
        String name;
        String password;
        String nick;
        boolean device;
        boolean online;
        Account owner;
        final Map<Integer, Long> friends = new LinkedHashMap<>();
        final List<FriendAddInfo> addMsgs = new ArrayList<>();
        final List<String> responses = new ArrayList<>();
    }

    private static final SecureRandom random = new SecureRandom();
    private static final Map<String, Account> accounts = new HashMap<>();
    private static final Map<Integer, Account> byUid = new HashMap<>();
    private static final Map<String, String> codes = new HashMap<>();
    private static final Map<String, String> lastSms = new HashMap<>();
    private static final List<String> robotLog = new ArrayList<>();
    private static int nextUid = 10001;
    private static int nextMsgId = 1;
    private static int pushSeq = 900000;
    private static Observer observer;

    private static NetApi client;
    private static Account me;
    private static Account videoRobot;
    private static String videoSession;
    private static Thread stream;

    public static synchronized void setObserver(Observer o) {
        observer = o;
    }

    private static void say(String line) {
        Observer o = observer;
        if (o != null) {
            o.onCloud(line);
        }
    }

    // ---- the natives of NetApi ----

    public static synchronized int QHInit(NetApi api, String imei) {
        client = api;
        return 0;
    }

    public static synchronized int getUID(NetApi api) {
        return me == null ? 0 : me.uid;
    }

    /** 1 while an account is logged in, else 0. */
    public static synchronized int getStatus(NetApi api) {
        return me == null ? 0 : 1;
    }

    public static synchronized int onGetRegPhoneCode(NetApi api, String account, String token, int type) {
        if (isEmpty(account)) {
            return ERR_BAD_ARGUMENT;
        }
        if (accounts.containsKey(account)) {
            return ERR_ACCOUNT_EXISTS;
        }
        sendCode("reg", account);
        return 0;
    }

    public static synchronized int onReg(NetApi api, String account, String pwd, String nick, String code, int type) {
        if (isEmpty(account) || isEmpty(pwd)) {
            return ERR_BAD_ARGUMENT;
        }
        if (accounts.containsKey(account)) {
            return ERR_ACCOUNT_EXISTS;
        }
        if (!takeCode("reg", account, code)) {
            return ERR_WRONG_CODE;
        }
        Account a = newAccount(account, false);
        a.password = pwd;
        a.nick = isEmpty(nick) ? account : nick;
        return 0;
    }

    public static synchronized int onGetResetPwdPhoneCode(NetApi api, String account) {
        if (userAccount(account) == null) {
            return ERR_NO_ACCOUNT;
        }
        sendCode("reset", account);
        return 0;
    }

    public static synchronized int onResetPwd(NetApi api, String account, String pwd, String code, String type) {
        Account a = userAccount(account);
        if (a == null) {
            return ERR_NO_ACCOUNT;
        }
        if (isEmpty(pwd)) {
            return ERR_BAD_ARGUMENT;
        }
        if (!takeCode("reset", account, code)) {
            return ERR_WRONG_CODE;
        }
        a.password = pwd;
        return 0;
    }

    public static synchronized int onGetLoginCode(NetApi api, String account) {
        if (userAccount(account) == null) {
            return ERR_NO_ACCOUNT;
        }
        sendCode("login", account);
        return 0;
    }

    public static synchronized int onGetLoginByIdentify(NetApi api, String identify, String account) {
        Account a = userAccount(account);
        if (a == null) {
            return ERR_NO_ACCOUNT;
        }
        if (!takeCode("login", account, identify)) {
            return ERR_WRONG_CODE;
        }
        login(api, a);
        return 0;
    }

    /** Sent at once; the outcome comes as cmd 1. */
    public static synchronized int onLogin(NetApi api, String account, String pwd, String type) {
        if (isEmpty(account)) {
            return ERR_BAD_ARGUMENT;
        }
        Account a = userAccount(account);
        int result;
        if (a == null) {
            result = ERR_NO_ACCOUNT;
        } else if (!a.password.equals(pwd)) {
            result = ERR_WRONG_PASSWORD;
        } else {
            result = 0;
        }
        api.showRecv(CMD_LOGIN, result, null, 0);
        if (result == 0) {
            login(api, a);
        }
        return 0;
    }

    public static synchronized int onStopLogin(NetApi api) {
        return 0;
    }

    public static synchronized int onLogout(NetApi api) {
        if (me == null) {
            return ERR_NOT_LOGGED_IN;
        }
        say("logout " + me.name);
        endVideo();
        me = null;
        return 0;
    }

    /** Adds the robot with this device id to the account; one that has an owner gets a request to the owner. */
    public static synchronized int getUidByAccount(NetApi api, String type, String deviceId, long seq) {
        if (me == null) {
            return ERR_NOT_LOGGED_IN;
        }
        Account robot = accounts.get(deviceId);
        int result;
        if (!"device".equals(type) || robot == null || !robot.device) {
            result = ERR_NO_DEVICE;
        } else if (robot.owner == null) {
            robot.owner = me;
            befriend(me, robot, -1L);
            result = 0;
        } else if (robot.owner == me || me.friends.containsKey(robot.uid)) {
            result = 0;
        } else {
            ask(me, robot);
            result = 0;
        }
        api.showRecv(CMD_ADD_DEVICE, result, null, (int) seq);
        return 0;
    }

    public static synchronized int friendDelete(NetApi api, int uid, long seq) {
        if (me == null) {
            return ERR_NOT_LOGGED_IN;
        }
        Account other = byUid.get(uid);
        int result;
        if (other == null || !me.friends.containsKey(uid)) {
            result = ERR_NOT_FRIEND;
        } else {
            me.friends.remove(uid);
            other.friends.remove(me.uid);
            if (other.owner == me) {
                other.owner = null;
            }
            if (videoRobot == other) {
                endVideo();
            }
            result = 0;
        }
        api.showRecv(CMD_DELETE, result, null, (int) seq);
        return 0;
    }

    public static synchronized int onGetFriendList(NetApi api, int seq) {
        if (me == null) {
            return ERR_NOT_LOGGED_IN;
        }
        ArrayList<FriendVersionInfo> list = new ArrayList<>();
        for (Integer uid : me.friends.keySet()) {
            FriendVersionInfo info = new FriendVersionInfo();
            fill(info, "uid", uid);
            list.add(info);
        }
        api.showRecv(CMD_FRIEND_LIST, 0, list, seq);
        return 0;
    }

    public static synchronized int onGetFriendBaseInfo(NetApi api, int[] uids, int seq) {
        if (me == null) {
            return ERR_NOT_LOGGED_IN;
        }
        List<BaseInfo> list = new ArrayList<>();
        for (int uid : uids) {
            Account a = byUid.get(uid);
            if (a != null) {
                BaseInfo info = new BaseInfo();
                fill(info, "uid", a.uid);
                fill(info, "account", a.name);
                fill(info, "alias", a.nick);
                fill(info, "tel", a.device ? "" : a.name);
                list.add(info);
            }
        }
        api.showRecv(CMD_BASE_INFO, 0, list, seq);
        return 0;
    }

    public static synchronized int friendGetOfflineAddMsgs(NetApi api, long seq) {
        if (me == null) {
            return ERR_NOT_LOGGED_IN;
        }
        api.showRecv(CMD_ADD_MSGS, 0, new ArrayList<>(me.addMsgs), (int) seq);
        return 0;
    }

    public static synchronized int friendDelOfflineAddMsgs(NetApi api, int[] msgIds, long seq) {
        if (me == null) {
            return ERR_NOT_LOGGED_IN;
        }
        int removed = 0;
        for (int id : msgIds) {
            if (takeAddMsg(me, id, 0, 0) != null) {
                removed++;
            }
        }
        api.showRecv(CMD_DEL_ADD_MSGS, removed > 0 ? 0 : ERR_NO_REQUEST, null, (int) seq);
        return 0;
    }

    /** Answers a request of askUid for the robot devUid: ANSWER_AGREE makes them friends with the permission given. */
    public static synchronized int friendResponseAdd(NetApi api, int askUid, int devUid, int answer, int msgId,
                                                     long permission, long seq) {
        if (me == null) {
            return ERR_NOT_LOGGED_IN;
        }
        FriendAddInfo msg = takeAddMsg(me, msgId, askUid, devUid);
        int result;
        if (msg == null) {
            result = ERR_NO_REQUEST;
        } else {
            Account asker = byUid.get(askUid);
            Account robot = byUid.get(devUid);
            if (answer == ANSWER_AGREE) {
                befriend(asker, robot, permission);
            }
            asker.responses.add("{\"dev_uid\":" + devUid + ",\"dev_name\":" + JSONObject.quote(robot.nick)
                    + ",\"answer\":" + answer + "}");
            result = 0;
        }
        api.showRecv(CMD_RESPONSE_ADD, result, null, (int) seq);
        return 0;
    }

    public static synchronized int onSendSettingCMD(NetApi api, int peer, String data, int type, int seq) {
        Account robot = me == null ? null : byUid.get(peer);
        int check = checkRobot(robot);
        if (check != 0) {
            api.showRecv(CMD_SETTING, check, null, seq);
            return me == null ? ERR_NOT_LOGGED_IN : 0;
        }
        String params;
        switch (type) {
            case TYPE_VIDEO_SESSION:
                long permission = me.friends.get(robot.uid);
                if (permission == 0) {
                    params = "{\"result\":-2}";
                } else if (videoSession != null && videoRobot == robot) {
                    params = "{\"session_id\":\"occupied\"}";
                } else {
                    endVideo();
                    videoRobot = robot;
                    videoSession = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
                    params = "{\"session_id\":\"" + videoSession + "\"}";
                }
                break;
            case TYPE_VIDEO_CLOSE:
                if (videoRobot == robot) {
                    endVideo();
                }
                params = "{\"result\":1}";
                break;
            case TYPE_TEXT:
            case TYPE_DIALOG:
                params = "{\"result\":1}";
                break;
            default:
                params = "{\"result\":-1}";
        }
        robotGot(robot, "setting " + type + " " + data);
        api.showRecv(CMD_SETTING, 0, settingParams(type, params), seq);
        return 0;
    }

    public static synchronized int onSendPostCMD(NetApi api, int peer, String data, int type, int seq) {
        Account robot = me == null ? null : byUid.get(peer);
        int check = checkRobot(robot);
        if (check != 0) {
            api.showRecv(CMD_SETTING, check, null, seq);
            return me == null ? ERR_NOT_LOGGED_IN : 0;
        }
        robotGot(robot, "post " + type + " " + data);
        api.showRecv(CMD_SETTING, 0, settingParams(type, type == TYPE_MOTION ? "{\"result\":1}" : "{\"result\":-1}"), seq);
        return 0;
    }

    /** Nonzero when the session is the one the robot gave out: the robot then streams to the client. */
    public static synchronized int onOpenVideo(NetApi api, int peer, String session) {
        Account robot = byUid.get(peer);
        if (robot == null || robot != videoRobot || session == null || !session.equals(videoSession)
                || !robot.online || stream != null) {
            return 0;
        }
        stream = new Thread(new Streamer(api, robot.uid), "robot-video-" + robot.uid);
        stream.setDaemon(true);
        stream.start();
        say("video from " + robot.uid + " started");
        return 1;
    }

    public static synchronized int onCloseVideo(NetApi api) {
        stopStream();
        return 0;
    }

    // ---- the other machines: robots and other phones (device console, tests) ----

    /** A robot with this 32-character device id connects to the cloud (or leaves it). */
    public static synchronized int robot(String deviceId, boolean online) {
        if (deviceId == null || deviceId.length() != 32) {
            return ERR_BAD_ARGUMENT;
        }
        Account robot = accounts.get(deviceId);
        if (robot == null) {
            robot = newAccount(deviceId, true);
            robot.nick = "robot-" + deviceId.substring(28);
        }
        robot.online = online;
        if (!online && videoRobot == robot) {
            final NetApi api = client;
            endVideo();
            if (api != null) {
                api.showStream(0, 0, 0, 0, null, 0);
            }
        }
        say("robot " + deviceId + " uid " + robot.uid + (online ? " online" : " offline"));
        return 0;
    }

    /** The account logs in on another phone: a session of the same account here is put offline (cmd 4). */
    public static synchronized int loginElsewhere(String account, String pwd) {
        Account a = userAccount(account);
        if (a == null) {
            return ERR_NO_ACCOUNT;
        }
        if (!a.password.equals(pwd)) {
            return ERR_WRONG_PASSWORD;
        }
        if (me == a && client != null) {
            endVideo();
            me = null;
            client.showRecv(CMD_OFFLINE, 0, null, ++pushSeq);
        }
        return 0;
    }

    /** Another phone, logged in as account, asks for the robot: its owner gets the request (cmd 6 when online). */
    public static synchronized int askFor(String account, String pwd, String deviceId) {
        Account a = userAccount(account);
        if (a == null) {
            return ERR_NO_ACCOUNT;
        }
        if (!a.password.equals(pwd)) {
            return ERR_WRONG_PASSWORD;
        }
        Account robot = accounts.get(deviceId);
        if (robot == null || !robot.device || robot.owner == null || robot.owner == a) {
            return ERR_NO_DEVICE;
        }
        ask(a, robot);
        return 0;
    }

    /** The last SMS the cloud sent to this account (its code), or null. */
    public static synchronized String lastSms(String account) {
        return lastSms.get(account);
    }

    /** What robots were sent, oldest first. */
    public static synchronized List<String> robotLog() {
        return new ArrayList<>(robotLog);
    }

    // ---- inside the cloud ----

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static Account userAccount(String name) {
        Account a = name == null ? null : accounts.get(name);
        return a == null || a.device ? null : a;
    }

    private static Account newAccount(String name, boolean device) {
        Account a = new Account();
        a.uid = nextUid++;
        a.name = name;
        a.device = device;
        accounts.put(name, a);
        byUid.put(a.uid, a);
        return a;
    }

    private static void sendCode(String kind, String account) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(kind + ":" + account, code);
        lastSms.put(account, code);
        say("sms to " + account + ": " + code);
    }

    private static boolean takeCode(String kind, String account, String code) {
        String key = kind + ":" + account;
        if (code == null || !code.equals(codes.get(key))) {
            return false;
        }
        codes.remove(key);
        return true;
    }

    private static void login(NetApi api, Account a) {
        client = api;
        endVideo();
        me = a;
        say("login " + a.name + " uid " + a.uid);
        for (String response : a.responses) {
            api.showRecv(CMD_ADD_RESP, 0, response, ++pushSeq);
        }
        a.responses.clear();
    }

    private static void befriend(Account user, Account robot, long permission) {
        user.friends.put(robot.uid, permission);
        robot.friends.put(user.uid, permission);
    }

    private static void ask(Account asker, Account robot) {
        Account owner = robot.owner;
        FriendAddInfo msg = new FriendAddInfo();
        byte[] dsc = (asker.nick + " asks for " + robot.nick).getBytes(StandardCharsets.UTF_8);
        fill(msg, "askUid", asker.uid);
        fill(msg, "msgId", nextMsgId++);
        fill(msg, "devUid", robot.uid);
        fill(msg, "len", dsc.length);
        fill(msg, "dsc", dsc);
        owner.addMsgs.add(msg);
        say("request " + msg.getMsgId() + " of " + asker.name + " for " + robot.uid + " to " + owner.name);
        if (owner == me && client != null) {
            client.showRecv(CMD_ADD_ASK, 0, msg, ++pushSeq);
        }
    }

    /** Removes and returns the message; askUid/devUid 0 match any. */
    private static FriendAddInfo takeAddMsg(Account owner, int msgId, int askUid, int devUid) {
        for (Iterator<FriendAddInfo> it = owner.addMsgs.iterator(); it.hasNext(); ) {
            FriendAddInfo m = it.next();
            if (m.getMsgId() == msgId && (askUid == 0 || m.getAskUid() == askUid)
                    && (devUid == 0 || m.getDevUid() == devUid)) {
                it.remove();
                return m;
            }
        }
        return null;
    }

    private static int checkRobot(Account robot) {
        if (me == null) {
            return ERR_NOT_LOGGED_IN;
        }
        if (robot == null || !robot.device || !me.friends.containsKey(robot.uid)) {
            return ERR_NOT_FRIEND;
        }
        return robot.online ? 0 : ERR_ROBOT_OFFLINE;
    }

    private static void robotGot(Account robot, String what) {
        String line = robot.uid + " " + what;
        robotLog.add(line);
        say("robot " + line);
    }

    private static SettingParams settingParams(int type, String params) {
        SettingParams p = new SettingParams();
        fill(p, "type", type);
        fill(p, "params", params);
        return p;
    }

    private static void endVideo() {
        stopStream();
        videoRobot = null;
        videoSession = null;
    }

    private static void stopStream() {
        if (stream != null) {
            stream.interrupt();
            stream = null;
            say("video stopped");
        }
    }

    /** Fills a field of a model as the native library does through JNI. */
    private static void fill(Object target, String name, Object value) {
        try {
            Field f = target.getClass().getDeclaredField(name);
            f.setAccessible(true);
            f.set(target, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The robot's camera and microphone: RGB565 frames with a moving bar, and PCM 16-bit 8 kHz mono tone. */
    private static class Streamer implements Runnable {
        static final int WIDTH = 320, HEIGHT = 240;
        private final NetApi api;
        private final int uid;

        Streamer(NetApi api, int uid) {
            this.api = api;
            this.uid = uid;
        }

        @Override
        public void run() {
            int seq = 0;
            short phase = 0;
            while (!Thread.currentThread().isInterrupted()) {
                byte[] frame = new byte[WIDTH * HEIGHT * 2];
                int bar = (seq * 8) % WIDTH;
                for (int y = 0; y < HEIGHT; y++) {
                    for (int x = 0; x < WIDTH; x++) {
                        int r = x * 31 / WIDTH, g = y * 63 / HEIGHT, b = Math.abs(x - bar) < 8 ? 31 : (uid % 32);
                        int pixel = (r << 11) | (g << 5) | b;
                        frame[(y * WIDTH + x) * 2] = (byte) pixel;
                        frame[(y * WIDTH + x) * 2 + 1] = (byte) (pixel >> 8);
                    }
                }
                api.showStream(1, 0, WIDTH, HEIGHT, frame, seq++);
                byte[] pcm = new byte[1600];
                for (int i = 0; i < pcm.length / 2; i++, phase += 1) {
                    short sample = (short) (8000 * Math.sin(2 * Math.PI * 440 * phase / 8000.0));
                    pcm[2 * i] = (byte) sample;
                    pcm[2 * i + 1] = (byte) (sample >> 8);
                }
                api.showStream(3, 0, 0, 0, pcm, seq);
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }
}
