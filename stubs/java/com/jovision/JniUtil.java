// Stand-in for the Jovision CloudSEE SDK (not served): the camera device's native client.
package com.jovision;

import android.content.Context;

public class JniUtil {
    public static boolean initSDK(Context context, String logPath, String param) {
        return true;
    }
}
