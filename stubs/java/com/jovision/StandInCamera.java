// Stand-in for the Jovision cameras that the CloudSEE SDK talks to (a device, not served): each
// camera keeps its settings, SD card and recordings, answers the SDK's stream commands from them,
// shows its picture on the player's surface, joins by sound wave only the Wi-Fi in reach with its
// key, and its events reach the app through the Application's onJniNotify, on the main thread.
package com.jovision;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class StandInCamera {
    public static final String LATEST_VERSION = "V2.1.0";

    private static final Map<String, StandInCamera> cameras = new LinkedHashMap<>();
    private static final Map<Integer, Session> sessions = new LinkedHashMap<>();
    private static Context app;
    private static Handler main;
    private static String lanServer;
    private static String lastSoundWave;
    private static String wifiSsid, wifiPassword; // the Wi-Fi network the cameras are in reach of

    public final String ystNo;
    public String user = "admin";
    public String password;
    public boolean online;          // reachable through the cloud
    public boolean onLan;           // joined the phone's Wi-Fi
    public boolean waitingForWifi;  // listening for a sound wave
    public String ssid = "";
    public String alarmTime = "00:00:00-23:59:59";
    public int mdEnable = 0;
    public int mdSensitivity = 50;
    public int alarmSound = 0;
    public int sdStatus = 1;        // 0 no card, 1 normal, 2 full, 3 recording, 4 error
    public int sdTotalMB = 30436;
    public int sdUsedMB = 1210;
    public int recordType = 1;      // 0 stopped, 1 all, 2 alarm
    public int effectFlag = 0;      // bit 0x04: picture turned over
    public String productType = "H411";
    public String version = "V2.0.1";
    public int pan, tilt;
    public boolean timeSynced;
    public int restarts;
    public final List<Recording> recordings = new ArrayList<>();
    private long firmwareDownloadStart = -1;

    public static class Recording {
        public final String date, time, path;
        public final char kind;
        public final int seconds;

        Recording(String date, String time, char kind, int seconds) {
            this.date = date;
            this.time = time;
            this.kind = kind;
            this.seconds = seconds;
            this.path = "./rec/00/" + date.replace("-", "") + "/" + kind + time.replace(":", "") + ".mp4";
        }
    }

    static class Session {
        final StandInCamera camera;
        int stream = 1;
        boolean sound, talk, remotePlay, playPaused;
        String downloadName;
        Runnable download, playback;
        int playPos;
        String recordPath;
        long recordStart;
        Surface surface; // where the player shows the stream, or null

        Session(StandInCamera camera) {
            this.camera = camera;
        }
    }

    private StandInCamera(String ystNo, String password) {
        this.ystNo = ystNo;
        this.password = password;
        Calendar day = Calendar.getInstance();
        for (int i = 0; i < 2; i++) {
            String date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day.getTime());
            recordings.add(new Recording(date, "08:00:00", 'N', 30));
            recordings.add(new Recording(date, "12:30:00", 'M', 12));
            recordings.add(new Recording(date, "18:45:00", 'N', 20));
            day.add(Calendar.DAY_OF_MONTH, -1);
        }
    }

    // ---- the cameras around the phone (device side) ----

    /** A camera that is set up and online. */
    public static synchronized StandInCamera add(String ystNo, String password) {
        StandInCamera camera = new StandInCamera(ystNo, password);
        camera.online = true;
        camera.onLan = true;
        camera.ssid = "configured";
        cameras.put(ystNo, camera);
        return camera;
    }

    /** A new camera, waiting for its Wi-Fi by sound wave. */
    public static synchronized StandInCamera addUnconfigured(String ystNo, String password) {
        StandInCamera camera = new StandInCamera(ystNo, password);
        camera.waitingForWifi = true;
        cameras.put(ystNo, camera);
        return camera;
    }

    public static synchronized StandInCamera find(String ystNo) {
        return cameras.get(ystNo);
    }

    public static synchronized List<StandInCamera> all() {
        return new ArrayList<>(cameras.values());
    }

    public static synchronized void reset() {
        cameras.clear();
        sessions.clear();
        lanServer = null;
        lastSoundWave = null;
    }

    /** The cameras are in reach of the Wi-Fi with this name and key, and can join only that one. */
    public static synchronized void inReachOf(String ssid, String password) {
        wifiSsid = ssid;
        wifiPassword = password;
    }

    public static String lastSoundWave() {
        return lastSoundWave;
    }

    public boolean isConnected() {
        synchronized (StandInCamera.class) {
            for (Session s : sessions.values()) {
                if (s.camera == this) {
                    return true;
                }
            }
            return false;
        }
    }

    public boolean isSoundOn() {
        Session s = sessionOf(this);
        return s != null && s.sound;
    }

    public boolean isTalking() {
        Session s = sessionOf(this);
        return s != null && s.talk;
    }

    public int streamType() {
        Session s = sessionOf(this);
        return s != null ? s.stream : 0;
    }

    @Override
    public String toString() {
        return ystNo + " user=" + user + " password=" + password + " online=" + online + " lan=" + onLan
                + " connected=" + isConnected() + " stream=" + streamType() + " sound=" + isSoundOn() + " talk=" + isTalking()
                + " alarmTime=" + alarmTime + " md=" + mdEnable + " sens=" + mdSensitivity + " alarmSound=" + alarmSound
                + " sd=" + sdStatus + " used=" + sdUsedMB + "/" + sdTotalMB + "MB recordType=" + recordType
                + " flip=" + ((effectFlag & 0x04) != 0) + " timeSynced=" + timeSynced + " version=" + version
                + " restarts=" + restarts + " pan=" + pan + " tilt=" + tilt + " recordings=" + recordings.size();
    }

    // ---- the SDK side ----

    static synchronized void init(Context context) {
        app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        main = new Handler(Looper.getMainLooper());
    }

    static Context context() {
        return app;
    }

    /** An SDK event, given to the Application's onJniNotify on the main thread. */
    static void event(final int what, final int arg1, final int arg2, final String obj, long delayMs) {
        if (app == null) {
            return;
        }
        main.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    app.getClass().getMethod("onJniNotify", int.class, int.class, int.class, Object.class)
                            .invoke(app, what, arg1, arg2, obj);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        }, delayMs);
    }

    private static void reply(int window, int nCmd, int nPacketType, boolean ok, String reason, JSONObject data, int nParam) {
        JSONObject json = new JSONObject();
        try {
            json.put("nCmd", nCmd);
            json.put("nPacketType", nPacketType);
            json.put("result", ok ? 1 : 0);
            json.put("reason", reason);
            json.put("data", data == null ? "" : data.toString());
            json.put("nParam", nParam);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        event(214, window, 0, json.toString(), 0);
    }

    private static void reply(int window, int nCmd, int nPacketType, boolean ok, String reason, String data) {
        JSONObject json = new JSONObject();
        try {
            json.put("nCmd", nCmd);
            json.put("nPacketType", nPacketType);
            json.put("result", ok ? 1 : 0);
            json.put("reason", reason);
            json.put("data", data);
            json.put("nParam", 0);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        event(214, window, 0, json.toString(), 0);
    }

    private static synchronized Session session(int window) {
        return sessions.get(window);
    }

    private static synchronized Session sessionOf(StandInCamera camera) {
        for (Session s : sessions.values()) {
            if (s.camera == camera) {
                return s;
            }
        }
        return null;
    }

    /** "a=1;b=2;" -> the value of key, or null. */
    static String value(String text, String key) {
        if (text == null) {
            return null;
        }
        for (String pair : text.split(";")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).trim().equals(key)) {
                return pair.substring(eq + 1).trim();
            }
        }
        return null;
    }

    static void connect(final int window, String ystNo, String user, String pwd, Surface surface) {
        StandInCamera camera = find(ystNo);
        String reason = null;
        if (camera == null || !camera.online) {
            reason = "device offline";
        } else if (!camera.user.equals(user) || !camera.password.equals(pwd == null ? "" : pwd)) {
            reason = "wrong user or password";
        }
        JSONObject obj = new JSONObject();
        try {
            obj.put("ystno", ystNo);
            obj.put("reason", reason == null ? "" : reason);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        if (reason == null) {
            final Session s = new Session(camera);
            s.surface = surface;
            synchronized (StandInCamera.class) {
                sessions.put(window, s);
            }
            // the player: the camera's picture on the surface, five frames a second, while connected
            main.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (session(window) != s) {
                        return;
                    }
                    if (s.surface != null) {
                        Canvas canvas = s.surface.lockCanvas(null);
                        canvas.drawBitmap(picture(s.camera), null, new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), null);
                        s.surface.unlockCanvasAndPost(canvas);
                    }
                    main.postDelayed(this, 200);
                }
            }, 300);
        }
        event(211, window, reason == null ? 1 : 4, obj.toString(), 300);
    }

    static void surface(int window, Surface surface) {
        Session s = session(window);
        if (s != null) {
            s.surface = surface;
        }
    }

    static void disconnect(int window) {
        Session s;
        synchronized (StandInCamera.class) {
            s = sessions.remove(window);
        }
        if (s != null) {
            stopJobs(s);
            finishRecord(s);
        }
    }

    private static void stopJobs(Session s) {
        if (s.download != null) {
            main.removeCallbacks(s.download);
            s.download = null;
        }
        if (s.playback != null) {
            main.removeCallbacks(s.playback);
            s.playback = null;
        }
    }

    static void allConfig(int window) {
        Session s = session(window);
        if (s == null) {
            return;
        }
        StandInCamera c = s.camera;
        JSONObject data = new JSONObject();
        try {
            data.put("alarmTime0SE", c.alarmTime);
            data.put("bMDEnable", c.mdEnable);
            data.put("nMDSensitivity", c.mdSensitivity);
            data.put("bAlarmSound", c.alarmSound);
            data.put("nEffectFlag", c.effectFlag);
            data.put("ProductType", c.productType);
            data.put("Version", c.version);
            data.put("nRecordType", c.recordType);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        reply(window, 2, 1, true, "", data, 0);
    }

    /** A "key=value;" setting written to the camera; no answer, as the text protocol gives none. */
    static void set(int window, String text) {
        Session s = session(window);
        if (s == null) {
            return;
        }
        StandInCamera c = s.camera;
        String v;
        if ((v = value(text, "bMDEnable")) != null) c.mdEnable = Integer.parseInt(v);
        if ((v = value(text, "bAlarmSound")) != null) c.alarmSound = Integer.parseInt(v);
        if ((v = value(text, "nMDSensitivity")) != null) c.mdSensitivity = Integer.parseInt(v);
        if ((v = value(text, "alarmTime0SE")) != null) c.alarmTime = v;
    }

    static void sntp(int window, String text) {
        Session s = session(window);
        if (s == null) {
            return;
        }
        s.camera.timeSynced = "1".equals(value(text, "bSntp"));
        reply(window, 3, 5, true, "", null, 0);
    }

    static void rotate(int window, int direction, int effectFlag) {
        Session s = session(window);
        if (s == null) {
            return;
        }
        // the camera turns the picture over from where it is: direction 0 -> 4 and back
        s.camera.effectFlag = direction == 0 ? (effectFlag | 0x04) : (effectFlag & ~0x04);
    }

    static void sdCard(int window) {
        Session s = session(window);
        if (s == null) {
            return;
        }
        StandInCamera c = s.camera;
        JSONObject data = new JSONObject();
        try {
            data.put("nStatus", c.sdStatus);
            data.put("nTotalSize", c.sdTotalMB);
            data.put("nUsedSize", c.sdUsedMB);
            data.put("nRecordType", c.recordType);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        reply(window, 6, 1, true, "", data, 0);
    }

    static void sdFormat(int window) {
        Session s = session(window);
        if (s == null) {
            return;
        }
        StandInCamera c = s.camera;
        if (c.sdStatus == 0) {
            reply(window, 6, 5, false, "no SD card", null, 0);
            return;
        }
        c.recordings.clear();
        c.sdUsedMB = 0;
        reply(window, 6, 5, true, "", null, 0);
    }

    static void recordMode(int window, String text) {
        Session s = session(window);
        if (s == null) {
            return;
        }
        String v = value(text, "nRecordType");
        boolean ok = v != null && v.matches("[0-2]");
        if (ok) {
            s.camera.recordType = Integer.parseInt(v);
        }
        reply(window, 6, 6, ok, ok ? "" : "bad record type", null, 0);
    }

    static void restart(int window) {
        Session s = session(window);
        if (s == null) {
            return;
        }
        s.camera.restarts++;
        reply(window, 9, 2, true, "", null, 0);
    }

    static void factoryReset(int window) {
        Session s = session(window);
        if (s == null) {
            return;
        }
        StandInCamera c = s.camera;
        reply(window, 9, 3, true, "", null, 0);
        StandInCamera fresh = new StandInCamera(c.ystNo, "");
        fresh.waitingForWifi = true;
        synchronized (StandInCamera.class) {
            cameras.put(c.ystNo, fresh);
            sessions.remove(window);
        }
    }

    static void userInfo(int window, String user, String pwd) {
        Session s = session(window);
        if (s == null) {
            return;
        }
        boolean ok = s.camera.user.equals(user);
        if (ok) {
            s.camera.password = pwd;
        }
        reply(window, 21, 4, ok, ok ? "" : "no user " + user, null, 0);
    }

    static void firmware(int window, int step) {
        Session s = session(window);
        if (s == null) {
            return;
        }
        StandInCamera c = s.camera;
        switch (step) {
            case 1: // is there a newer firmware
                boolean newer = !LATEST_VERSION.equals(c.version);
                reply(window, 5, 1, newer, newer ? "" : "already the latest version", null, 0);
                break;
            case 2: // start downloading it
                c.firmwareDownloadStart = SystemClock.uptimeMillis();
                reply(window, 5, 2, true, "", null, 0);
                break;
            case 3: // cancel
                c.firmwareDownloadStart = -1;
                reply(window, 5, 3, true, "", null, 0);
                break;
            case 4: // download progress, 25 % a second
                if (c.firmwareDownloadStart < 0) {
                    reply(window, 5, 4, false, "no download", null, 0);
                } else {
                    long p = (SystemClock.uptimeMillis() - c.firmwareDownloadStart) / 40;
                    reply(window, 5, 4, true, "", null, (int) Math.min(100, p));
                }
                break;
            case 5: // check the image before writing it
                boolean complete = c.firmwareDownloadStart >= 0 && SystemClock.uptimeMillis() - c.firmwareDownloadStart >= 4000;
                reply(window, 5, 5, complete, complete ? "" : "download incomplete", null, complete ? 0 : 1);
                break;
            case 6: // write it
                c.version = LATEST_VERSION;
                c.firmwareDownloadStart = -1;
                reply(window, 5, 6, true, "", null, 0);
                break;
            default:
                break;
        }
    }

    static void fileList(int window, int year, int month, int day) {
        Session s = session(window);
        if (s == null) {
            return;
        }
        String date = String.format(Locale.US, "%04d-%02d-%02d", year, month, day);
        JSONArray list = new JSONArray();
        try {
            for (Recording r : s.camera.recordings) {
                if (r.date.equals(date)) {
                    list.put(new JSONObject().put("kind", String.valueOf(r.kind)).put("time", r.time).put("path", r.path));
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        reply(window, 18, 1, true, "", list.toString());
    }

    private static Recording recording(Session s, String path) {
        for (Recording r : s.camera.recordings) {
            if (r.path.equals(path)) {
                return r;
            }
        }
        return null;
    }

    static void setDownloadName(int window, String name) {
        Session s = session(window);
        if (s != null) {
            s.downloadName = name;
        }
    }

    static void download(final int window, String path) {
        final Session s = session(window);
        if (s == null) {
            return;
        }
        final Recording r = recording(s, path);
        final byte[] content = r == null ? new byte[0] : motionJpeg(s.camera, r.seconds);
        try {
            event(166, window, 6, new JSONObject().put("file_length", content.length).toString(), 100);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        if (r == null || s.downloadName == null) {
            return;
        }
        final File file = new File(s.downloadName);
        s.download = new Runnable() {
            int sent;

            @Override
            public void run() {
                int len = Math.min(64 * 1024, content.length - sent);
                try {
                    file.getParentFile().mkdirs();
                    FileOutputStream out = new FileOutputStream(file, sent > 0);
                    out.write(content, sent, len);
                    out.close();
                    sent += len;
                    event(166, window, 7, new JSONObject().put("data_len", len).toString(), 0);
                    if (sent >= content.length) {
                        s.download = null;
                        event(166, window, 8, new JSONObject().put("result", 1).toString(), 0);
                    } else {
                        main.postDelayed(this, 100);
                    }
                } catch (IOException | JSONException e) {
                    s.download = null;
                    event(166, window, 8, "{\"result\":0}", 0);
                }
            }
        };
        main.postDelayed(s.download, 200);
    }

    static void cancelDownload(int window) {
        Session s = session(window);
        if (s != null && s.download != null) {
            main.removeCallbacks(s.download);
            s.download = null;
            if (s.downloadName != null) {
                new File(s.downloadName).delete();
            }
        }
    }

    static boolean enableRemotePlay(int window, boolean enable) {
        Session s = session(window);
        if (s == null) {
            return false;
        }
        s.remotePlay = enable;
        return true;
    }

    static void startPlay(final int window, String path) {
        final Session s = session(window);
        if (s == null || !s.remotePlay) {
            return;
        }
        final Recording r = recording(s, path);
        if (r == null) {
            event(167, window, 57, "{}", 100);
            return;
        }
        s.playPos = 0;
        s.playPaused = false;
        event(167, window, 8, "{\"total\":" + r.seconds + "}", 100);
        s.playback = new Runnable() {
            @Override
            public void run() {
                if (!s.playPaused) {
                    s.playPos++;
                    event(167, window, 1, "{}", 0);
                }
                if (s.playPos >= r.seconds) {
                    s.playback = null;
                    event(167, window, 50, "{}", 0);
                } else {
                    main.postDelayed(this, 1000);
                }
            }
        };
        main.postDelayed(s.playback, 1100);
    }

    static void pausePlay(int window, boolean pause) {
        Session s = session(window);
        if (s != null) {
            s.playPaused = pause;
        }
    }

    static void seek(int window, int pos) {
        Session s = session(window);
        if (s != null) {
            s.playPos = pos;
        }
    }

    static void stopPlay(int window) {
        Session s = session(window);
        if (s != null && s.playback != null) {
            main.removeCallbacks(s.playback);
            s.playback = null;
        }
    }

    static boolean stream(int window, int type) {
        Session s = session(window);
        if (s == null || type < 1 || type > 3) {
            return false;
        }
        s.stream = type;
        return true;
    }

    static boolean sound(int window, boolean on) {
        Session s = session(window);
        if (s == null) {
            return false;
        }
        s.sound = on;
        return true;
    }

    static boolean talk(int window, boolean on) {
        Session s = session(window);
        if (s == null) {
            return false;
        }
        s.talk = on;
        return true;
    }

    static void ptz(int window, int direction, boolean start) {
        Session s = session(window);
        if (s == null || !start) {
            return;
        }
        switch (direction) {
            case 1: s.camera.tilt += 10; break;  // up
            case 2: s.camera.tilt -= 10; break;  // down
            case 3: s.camera.pan -= 10; break;   // left
            case 4: s.camera.pan += 10; break;   // right
            default: break;
        }
    }

    /** The camera's current picture: a plain frame naming the camera and where it looks. */
    static Bitmap picture(StandInCamera c) {
        Bitmap bitmap = Bitmap.createBitmap(320, 180, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(40, 70, 100));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextSize(18);
        canvas.drawText(c.ystNo + "  pan " + c.pan + "  tilt " + c.tilt, 12, 90, paint);
        return bitmap;
    }

    static boolean snapshot(int window, String path) {
        Session s = session(window);
        if (s == null) {
            return false;
        }
        try {
            File file = new File(path);
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            picture(s.camera).compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    static boolean startRecord(int window, String path) {
        Session s = session(window);
        if (s == null) {
            return false;
        }
        s.recordPath = path;
        s.recordStart = SystemClock.uptimeMillis();
        return true;
    }

    static boolean stopRecord(int window) {
        Session s = session(window);
        return s != null && finishRecord(s);
    }

    /** A recording of that many seconds: one picture a second (at least one), as motion JPEG. */
    private static byte[] motionJpeg(StandInCamera c, long seconds) {
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        picture(c).compress(Bitmap.CompressFormat.JPEG, 80, frame);
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        for (long i = 0; i < Math.max(1, seconds); i++) {
            all.write(frame.toByteArray(), 0, frame.size());
        }
        return all.toByteArray();
    }

    /** Writes what was recorded, a picture a second. */
    private static boolean finishRecord(Session s) {
        if (s.recordPath == null) {
            return false;
        }
        try {
            File file = new File(s.recordPath);
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            out.write(motionJpeg(s.camera, (SystemClock.uptimeMillis() - s.recordStart) / 1000));
            out.close();
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            s.recordPath = null;
        }
    }

    static void startLanServer(String ip) {
        lanServer = ip;
    }

    static void stopLanServer() {
        lanServer = null;
    }

    /** The cameras on the phone's Wi-Fi answer the search (event 217). */
    static void searchLan() {
        if (lanServer == null) {
            return;
        }
        for (StandInCamera c : all()) {
            if (c.onLan) {
                event(217, 0, 0, "{\"ystno\":\"" + c.ystNo + "\"}", 0);
            }
        }
    }

    /** The cameras waiting for their Wi-Fi hear "ssid;password;" and join it, if it is the one in reach. */
    static void soundWave(String data) {
        lastSoundWave = data;
        String[] parts = data.split(";", -1);
        if (parts.length < 2 || !parts[0].equals(wifiSsid) || !parts[1].equals(wifiPassword)) {
            return; // can't join that Wi-Fi: they keep waiting
        }
        for (StandInCamera c : all()) {
            if (c.waitingForWifi) {
                c.waitingForWifi = false;
                c.ssid = parts[0];
                c.onLan = true;
                c.online = true;
            }
        }
    }
}
