package com.common.util.util;

import android.util.Log;

/**
 * Trace output of the app.
 */
public class TraceUtil {

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
