/*
 * Writes the public SDK log to the Android log under the tag "uSDK", each message prefixed with
 * the SDK version in brackets. A method logs only when level is at or below its own threshold.
 * Formatting goes through Logger.format, so mismatched placeholders do not throw.
 */
package com.galdarix.library.common.log;

import android.util.Log;

/**
 * The uSDK's public log: level and persist are set by uSDKManager.initLog, sdkVersion by init.
 * Each line carries the SDK version.
 */
public class LogUtil {

    private static final String TAG = "uSDK";

    public static String sdkVersion = "";

    /**
     * Thresholds are debug 0, info 1, warn 2 and error 3. With level 2 only warn and error lines
     * pass, and 4 or more silences everything.
     */
    public static int level = 0;

    public static boolean persist = false;

    public static void debug(String format, Object... args) {
        if (level <= 0) {
            Log.d(TAG, line(format, args));
        }
    }

    public static void info(String format, Object... args) {
        if (level <= 1) {
            Log.i(TAG, line(format, args));
        }
    }

    public static void warn(String format, Object... args) {
        if (level <= 2) {
            Log.w(TAG, line(format, args));
        }
    }

    public static void error(String format, Object... args) {
        if (level <= 3) {
            Log.e(TAG, line(format, args));
        }
    }

    /**
     * With sdkVersion left at "", a line starts "[] ".
     */
    private static String line(String format, Object... args) {
        return "[" + sdkVersion + "] " + Logger.format(format, args);
    }
}
