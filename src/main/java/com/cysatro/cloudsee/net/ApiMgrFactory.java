package com.cysatro.cloudsee.net;

import android.content.Context;

/**
 * The one IApiMgr of the app, so that the device list hears the writes of the other screens.
 */
public class ApiMgrFactory {

    private static IApiMgr sInstance;

    public static synchronized IApiMgr getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ApiMgr(context.getApplicationContext());
        }
        return sInstance;
    }
}
