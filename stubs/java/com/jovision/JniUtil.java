// Stand-in for the Jovision CloudSEE SDK (not served): the camera device's native client;
// connections, surfaces (the player shows the camera's picture on them), audio, recording and the
// sound wave go to the stand-in cameras.
package com.jovision;

import android.content.Context;
import android.view.Surface;

public class JniUtil {
    public static boolean initSDK(Context context, String logPath, String param) {
        StandInCamera.init(context);
        return true;
    }

    /** Connects window to camera ystNo; event 211 tells the outcome (arg2 1 connected). */
    public static void connect(int window, String ystNo, String user, String pwd, Surface surface) {
        StandInCamera.connect(window, ystNo, user, pwd, surface);
    }

    public static void disconnect(int window) {
        StandInCamera.disconnect(window);
    }

    public static void resumeSurface(int window, Surface surface) {
        StandInCamera.surface(window, surface);
    }

    public static void pauseSurface(int window) {
        StandInCamera.surface(window, null);
    }

    public static void setDownloadFileName(int window, String path) {
        StandInCamera.setDownloadName(window, path);
    }

    public static boolean enableSound(int window, boolean on) {
        return StandInCamera.sound(window, on);
    }

    public static boolean enableTalk(int window, boolean on) {
        return StandInCamera.talk(window, on);
    }

    public static boolean screenshot(int window, String path) {
        return StandInCamera.snapshot(window, path);
    }

    public static boolean startRecord(int window, String path) {
        return StandInCamera.startRecord(window, path);
    }

    public static boolean stopRecord(int window) {
        return StandInCamera.stopRecord(window);
    }

    /** Plays "ssid;password;" as a sound wave, count times. */
    public static void newSendSoundWave(String data, int count) {
        if (count > 0) {
            StandInCamera.soundWave(data);
        }
    }
}
