package com.galdarix.library.common.log;

import android.util.Log;

/**
 * printf-style log of the SDK's inner parts. logLevel follows the uSDK levels (0 debug, 1 info,
 * 2 warn, 3 error, 4 none); logOutput is where SdkConfig wants the log to go.
 */
public class Logger {

    private static final String TAG = "uSDK";

    public static int logLevel = 0;

    public static Object logOutput;

    public static void debug(String format, Object... args) {
        if (logLevel <= 0) {
            Log.d(TAG, format(format, args));
        }
    }

    public static void info(String format, Object... args) {
        if (logLevel <= 1) {
            Log.i(TAG, format(format, args));
        }
    }

    public static void warn(String format, Object... args) {
        if (logLevel <= 2) {
            Log.w(TAG, format(format, args));
        }
    }

    public static void error(String format, Object... args) {
        if (logLevel <= 3) {
            Log.e(TAG, format(format, args));
        }
    }

    static String format(String format, Object... args) {
        if (format == null || args == null || args.length == 0) {
            return String.valueOf(format);
        }
        try {
            return String.format(format, args);
        } catch (RuntimeException e) {
            // a message whose placeholders do not fit its arguments is logged as written
            StringBuilder builder = new StringBuilder(format);
            for (Object arg : args) {
                builder.append(' ').append(arg);
            }
            return builder.toString();
        }
    }
}
