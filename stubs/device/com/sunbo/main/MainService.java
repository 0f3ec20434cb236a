// Stand-in for the robot's main service (com.sunbo.main, a system app of the robot, not in the
// tree). The robot SDK binds it by the action com.sunbo.MainService; Device registers it.
// It keeps what each command told it (head angles, hands, wheel moves, lights, speech, modes,
// charging) and answers from that, and tells the app when it has spoken a text, gone to sleep or
// been asked for the projector's state; push() sends an event to the app as the robot does (speech
// recognised, wake, touch, PIR, voice direction, zigbee count), battery() and faces() send the
// robot's broadcasts, and the robot-wide settings (battery_quantity, battery_statue, device_id,
// zigbee_count) are kept in the system settings, where the SDK's Setting reads them.
package com.sunbo.main;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.provider.Settings;

import com.ixrodex.opensdk.beans.ErrorCode;
import com.ixrodex.opensdk.beans.OperationResult;
import com.sunbo.main.aidl.IMyService;
import com.sunbo.main.aidl.IMyServiceCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class MainService extends IMyService.Stub {
    public static final String ACTION = "com.sunbo.MainService";
    public static final String PACKAGE = "com.sunbo.main";
    public static final Uri PROJECTOR = Uri.parse("content://com.qh.ContactProjector");

    /** One command as the main service received it. */
    public static class Command {
        public final String functionId;
        public final int cmd;
        public final int subCmd;
        public final String content;

        Command(String functionId, int cmd, int subCmd, String content) {
            this.functionId = functionId;
            this.cmd = cmd;
            this.subCmd = subCmd;
            this.content = content;
        }

        @Override
        public String toString() {
            return "cmd=" + cmd + " sub=" + subCmd + " from=" + functionId + " content=" + content;
        }
    }

    private final Context context;
    private final Handler robot = new Handler(Looper.getMainLooper());
    private final List<Command> commands = new CopyOnWriteArrayList<>();
    private final List<IMyServiceCallback> callbacks = new CopyOnWriteArrayList<>();
    private final Map<String, Integer> appStatus = new ConcurrentHashMap<>();
    private volatile String foreground = "";

    // what the robot was told
    private int headHorizontal;
    private int headVertical;
    private boolean headCenterLocked;
    private final Map<Integer, Integer> handAngles = new ConcurrentHashMap<>();
    private final List<String> wheelMoves = new CopyOnWriteArrayList<>();
    private boolean whiteLight;
    private String led = "";
    private String speaking = "";
    private int speakLanguage;
    private boolean awake = true;
    private final List<String> handledRecognitions = new CopyOnWriteArrayList<>();
    private boolean wander;
    private boolean follow;
    private int emotion = -1;
    private int homeActions;

    public MainService(Context context) {
        this.context = context;
    }

    @Override
    public void setCurrentStatus(String functionId, int status, int arg) {
        appStatus.put(functionId, status);
        if (status == 0xc9) {
            foreground = functionId;
        }
    }

    @Override
    public void registerCallback(IMyServiceCallback callback) {
        callbacks.add(callback);
    }

    @Override
    public void unregisterCallback(IMyServiceCallback callback) {
        callbacks.remove(callback);
    }

    @Override
    public synchronized OperationResult sendCommand(String functionId, int cmd, int subCmd, String content) {
        commands.add(new Command(functionId, cmd, subCmd, content));
        try {
            return answer(cmd, subCmd, content == null ? "" : content);
        } catch (JSONException e) {
            return new OperationResult(-1, "cmd " + cmd + ": bad content " + e.getMessage());
        }
    }

    private OperationResult answer(int cmd, int sub, String content) throws JSONException {
        switch (cmd) {
            case 103: // speak
                if (content.isEmpty() || sub < 0 || sub > 2) {
                    return new OperationResult(-1, "cmd 103: nothing to speak in language " + sub);
                }
                speaking = content;
                speakLanguage = sub;
                awake = true;
                later(-29, 100, ""); // says it, then tells how far it got and that it is done
                later(-3, 0, "");
                return done(cmd, sub + ":" + content);
            case 273: // sleep
                awake = false;
                later(-1, 0, "0");
                return done(cmd, "asleep");
            case 869: // a recognition the app left to the robot
                handledRecognitions.add(content);
                return done(cmd, content);
            case 513: // head, absolute angle
            case 518: { // head, relative angle
                if (isMotionLocked()) {
                    return locked(cmd);
                }
                JSONObject bean = new JSONObject(content);
                int action = bean.getInt("action");
                int angle = angle(bean);
                if (cmd == 513) {
                    if (action == 1) {
                        headVertical = angle;
                    } else {
                        headHorizontal = angle;
                    }
                } else {
                    // 1 up, 2 down, 3 left, 4 right, 5..8 the diagonals (left/right, then up/down)
                    if (action == 1 || action == 5 || action == 6) headVertical += angle;
                    if (action == 2 || action == 7 || action == 8) headVertical -= angle;
                    if (action == 3 || action == 5 || action == 7) headHorizontal -= angle;
                    if (action == 4 || action == 6 || action == 8) headHorizontal += angle;
                }
                headCenterLocked = false;
                return done(cmd, head());
            }
            case 514: // head, horizontal centre lock
                headHorizontal = 0;
                headCenterLocked = true;
                return done(cmd, head());
            case 515: { // head, absolute angles of both axes
                if (isMotionLocked()) {
                    return locked(cmd);
                }
                JSONObject bean = new JSONObject(content);
                headHorizontal = (bean.getInt("msbHAngle") & 0xff) << 8 | (bean.getInt("lsbHAngle") & 0xff);
                headVertical = (bean.getInt("msbVAngle") & 0xff) << 8 | (bean.getInt("lsbVAngle") & 0xff);
                return done(cmd, head());
            }
            case 516: { // head, relative angles of both axes: 1 left, 2 right, 3 up, 4 down
                if (isMotionLocked()) {
                    return locked(cmd);
                }
                JSONObject bean = new JSONObject(content);
                int h = bean.getInt("horizontalAngle") & 0xff;
                int v = bean.getInt("verticalAngle") & 0xff;
                headHorizontal += bean.getInt("horizontalDirection") == 1 ? -h : h;
                headVertical += bean.getInt("verticalDirection") == 4 ? -v : v;
                return done(cmd, head());
            }
            case 517: // head, move without angle
                if (isMotionLocked()) {
                    return locked(cmd);
                }
                new JSONObject(content);
                return done(cmd, head());
            case 545: // hands
            case 546:
            case 547: {
                if (isMotionLocked()) {
                    return locked(cmd);
                }
                JSONObject bean = new JSONObject(content);
                int part = bean.getInt("part");
                if (cmd == 547) {
                    handAngles.put(part, angle(bean));
                } else if (cmd == 546) { // 1 up, 2 down
                    int now = handAngles.containsKey(part) ? handAngles.get(part) : 0;
                    handAngles.put(part, now + (bean.getInt("action") == 2 ? -angle(bean) : angle(bean)));
                }
                return done(cmd, "part " + part + ": " + handAngles.get(part));
            }
            case 529: // wheels
            case 530:
            case 531:
                if (isCharging()) {
                    return new OperationResult(ErrorCode.FAIL_IS_CHARGE, "cmd " + cmd + ": the robot is charging");
                }
                if (isMotionLocked()) {
                    return locked(cmd);
                }
                new JSONObject(content);
                wheelMoves.add(cmd + " " + content);
                return done(cmd, String.valueOf(wheelMoves.size()));
            case 266: // white light
                whiteLight = sub == 1;
                return done(cmd, whiteLight ? "on" : "off");
            case 276: // LED
                new JSONObject(content);
                led = content;
                return done(cmd, content);
            case 785: { // charge
                String level = Settings.System.getString(context.getContentResolver(), "battery_quantity");
                battery(level == null ? 0 : Integer.parseInt(level), sub == 1 ? 2 : 1);
                return done(cmd, sub == 1 ? "charging" : "not charging");
            }
            case 801: // wander
                wander = sub == 1;
                return done(cmd, wander ? "on" : "off");
            case 849: // follow
                follow = sub == 1;
                return done(cmd, follow ? "on" : "off");
            case 258: // go home
                homeActions++;
                wheelMoves.clear();
                return done(cmd, "home");
            case 1091: // emotion
                if (sub < 0 || sub > 19) {
                    return new OperationResult(-1, "cmd 1091: no emotion " + sub);
                }
                emotion = sub;
                return done(cmd, String.valueOf(sub));
            case 779: // projector status, also pushed as -17 with the state in subCmd
                later(-17, Integer.parseInt(projectorStatus()), "");
                return done(cmd, projectorStatus());
            default:
                return new OperationResult(-1, "cmd " + cmd + ": unknown command");
        }
    }

    private OperationResult done(int cmd, String result) {
        return new OperationResult(ErrorCode.SUCCESS, "cmd " + cmd + " done", result);
    }

    private OperationResult locked(int cmd) {
        return new OperationResult(ErrorCode.FAIL_MOTION_LOCKED, "cmd " + cmd + ": motion is locked by " + (wander ? "wander" : "follow"));
    }

    private boolean isMotionLocked() {
        return wander || follow;
    }

    private boolean isCharging() {
        String status = Settings.System.getString(context.getContentResolver(), "battery_statue");
        return "2".equals(status) || "3".equals(status);
    }

    /** The angle of a motion bean: its msb and lsb bytes. */
    private static int angle(JSONObject bean) throws JSONException {
        return (bean.getInt("msbAngle") & 0xff) << 8 | (bean.getInt("lsbAngle") & 0xff);
    }

    private String projectorStatus() {
        try (Cursor cursor = context.getContentResolver().query(PROJECTOR, new String[]{"status"}, null, null, null)) {
            return cursor != null && cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getString(0) : "0";
        }
    }

    /** Sends an event once the command that caused it has been answered. */
    private void later(final int cmd, final int subCmd, final String content) {
        robot.post(new Runnable() {
            @Override
            public void run() {
                try {
                    push(cmd, subCmd, content);
                } catch (RemoteException ignored) {
                }
            }
        });
    }

    /** Sends an event to every registered app, as the robot does. */
    public void push(int cmd, int subCmd, String content) throws RemoteException {
        for (IMyServiceCallback callback : callbacks) {
            callback.sendToFunction(foreground, cmd, subCmd, content);
        }
    }

    /** The battery as the robot measures it: kept in the settings and broadcast. */
    public void battery(int level, int status) {
        setting("battery_quantity", String.valueOf(level));
        setting("battery_statue", String.valueOf(status));
        context.sendBroadcast(new Intent("com.sunbo.battery").putExtra("battery", level).putExtra("status", status));
    }

    /** A face recognition result: a JSON array of faces. */
    public void faces(String json) {
        context.sendBroadcast(new Intent("com.hfis.message.result").putExtra("data", json));
    }

    public void setting(String key, String value) {
        Settings.System.putString(context.getContentResolver(), key, value);
    }

    public List<Command> getCommands() {
        return new ArrayList<>(commands);
    }

    public Integer getAppStatus(String functionId) {
        return appStatus.get(functionId);
    }

    private String head() {
        return "horizontal " + headHorizontal + " vertical " + headVertical + (headCenterLocked ? " locked" : "");
    }

    /** What the robot was told, one line. */
    public synchronized String state() {
        return "head " + head() + ", hands " + handAngles + ", wheel moves " + wheelMoves.size()
                + ", white light " + (whiteLight ? "on" : "off") + ", led " + led
                + ", speaking \"" + speaking + "\" (" + speakLanguage + ")" + (awake ? "" : " asleep")
                + ", wander " + wander + ", follow " + follow + ", emotion " + emotion + ", home " + homeActions
                + ", left to the robot " + handledRecognitions;
    }
}
