/*
 * Forwards messages to android.util.Log under the default or a given tag, but only while the
 * switch set by enableLog is on; it starts off, so nothing is logged until enableLog(true) is
 * called.
 */
package com.branoro.msmartsdk.common.utils;

import android.util.Log;

/**
 * android.util.Log behind the SDK's on/off switch (MSmartSDK.enableLog).
 */
public final class LogUtils {
    private static final String TAG = "MSmartSDK";
    /**
     * Volatile so that a change made by enableLog on one thread is seen by threads logging
     * elsewhere.
     */
    private static volatile boolean sEnabled = false;

    private LogUtils() {
    }

    public static void enableLog(boolean enable) {
        sEnabled = enable;
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (sEnabled) {
            // String.valueOf turns a null message into the text "null" before it reaches Log.
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        if (sEnabled) {
            Log.e(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (sEnabled) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void v(String tag, String msg) {
        if (sEnabled) {
            Log.v(tag, String.valueOf(msg));
        }
    }

    public static void w(String tag, String msg) {
        if (sEnabled) {
            Log.w(tag, String.valueOf(msg));
        }
    }
}
