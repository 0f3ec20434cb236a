// Stand-in for the Jovision CloudSEE SDK (not served): the stream (text protocol) commands of a
// connected window, answered by the stand-in camera (StandInCamera) through onJniNotify.
package com.jovision;

import com.jovision.bean.StreamFile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SovUtil {
    private static final Set<String> ystNos = new LinkedHashSet<>();
    private static final Pattern YST_NO = Pattern.compile("[A-Za-z]{1,4}\\d{4,12}");

    /** The numbers the app watches (its bound cameras). */
    public static void addYSTNOS(String[] numbers) {
        synchronized (ystNos) {
            Collections.addAll(ystNos, numbers);
        }
    }

    public static List<String> getYSTNOS() {
        synchronized (ystNos) {
            return new ArrayList<>(ystNos);
        }
    }

    /** The camera number in a camera's QR code ("...ystno=A1234567..." or the bare number). */
    public static String getYstNum(String qr) {
        if (qr == null) {
            return "";
        }
        int at = qr.indexOf("ystno=");
        String text = at >= 0 ? qr.substring(at + 6) : qr.trim();
        Matcher m = YST_NO.matcher(text);
        return m.lookingAt() ? m.group() : "";
    }

    /** The recordings in a file-list reply (nCmd 18), with the day they belong to. */
    public static ArrayList<StreamFile> getStreamIPCFileList(String data, String date) {
        ArrayList<StreamFile> files = new ArrayList<>();
        try {
            JSONArray list = new JSONArray(data);
            for (int i = 0; i < list.length(); i++) {
                JSONObject f = list.getJSONObject(i);
                String kind = f.optString("kind", "N");
                files.add(new StreamFile(kind.isEmpty() ? 'N' : kind.charAt(0), date + " " + f.optString("time"), f.optString("path")));
            }
        } catch (JSONException e) {
            return files;
        }
        return files;
    }

    public static void searchLanDev() {
        StandInCamera.searchLan();
    }

    public static void getStreamCatDataAll(int window) {
        StandInCamera.allConfig(window);
    }

    public static void setStreamSntp(int window, String text) {
        StandInCamera.sntp(window, text);
    }

    public static void setStreamAlarmMdetectSwicth(int window, String text) {
        StandInCamera.set(window, text);
    }

    public static void setStreamAlarmSound(int window, String text) {
        StandInCamera.set(window, text);
    }

    public static void setStreamAlarmMDSens(int window, String text) {
        StandInCamera.set(window, text);
    }

    public static void setStreamAlarmTime(int window, String text) {
        StandInCamera.set(window, text);
    }

    public static void streamRotateVideo(int window, int direction, int effectFlag) {
        StandInCamera.rotate(window, direction, effectFlag);
    }

    public static void getStreamSDCard(int window) {
        StandInCamera.sdCard(window);
    }

    public static void setStreamSDFormat(int window) {
        StandInCamera.sdFormat(window);
    }

    public static void setStreamRecordMode(int window, String text) {
        StandInCamera.recordMode(window, text);
    }

    public static void streamRestart(int window) {
        StandInCamera.restart(window);
    }

    public static void streamReset(int window) {
        StandInCamera.factoryReset(window);
    }

    public static void modifyStreamUserInfo(int window, String user, String pwd) {
        StandInCamera.userInfo(window, user, pwd);
    }

    public static void cmdStreamCatUpdateInfo(int window) {
        StandInCamera.firmware(window, 1);
    }

    public static void cmdStreamCatUpdateDownload(int window) {
        StandInCamera.firmware(window, 2);
    }

    public static void cmdStreamCatUpdateProgress(int window) {
        StandInCamera.firmware(window, 4);
    }

    public static void cmdStreamCatUpdateFirmUp(int window) {
        StandInCamera.firmware(window, 5);
    }

    public static void cmdStreamCatUpdateFirmUpStart(int window) {
        StandInCamera.firmware(window, 6);
    }

    public static void checkStreamRemoteVideo(int window, int year, int month, int day) {
        StandInCamera.fileList(window, year, month, day);
    }

    public static void startStreamDownload(int window, String path) {
        StandInCamera.download(window, path);
    }

    public static void cancelStreamDownload(int window) {
        StandInCamera.cancelDownload(window);
    }

    public static boolean enableRemotePlay(int window, boolean enable) {
        return StandInCamera.enableRemotePlay(window, enable);
    }

    public static void startStreamRemotePlay(int window, String path) {
        StandInCamera.startPlay(window, path);
    }

    public static void pauseStreamCatRemotePlay(int window) {
        StandInCamera.pausePlay(window, true);
    }

    public static void goonStreamCatRemotePlay(int window) {
        StandInCamera.pausePlay(window, false);
    }

    public static void streamSeekTo(int window, int pos) {
        StandInCamera.seek(window, pos);
    }

    public static void stopStreamRemotePlay(int window) {
        StandInCamera.stopPlay(window);
    }

    /** Stream quality: 1 HD, 2 standard, 3 fluent. */
    public static boolean changeStreamType(int window, int type) {
        return StandInCamera.stream(window, type);
    }

    /** Pan/tilt: direction 1 up, 2 down, 3 left, 4 right; start, then stop. */
    public static void ptzCtrl(int window, int direction, boolean start) {
        StandInCamera.ptz(window, direction, start);
    }
}
