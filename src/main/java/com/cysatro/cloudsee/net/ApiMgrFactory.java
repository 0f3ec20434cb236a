package com.cysatro.cloudsee.net;

import android.content.Context;

/**
 * The one IApiMgr of the app, so that the device list hears the writes of the other screens.
 */
public class ApiMgrFactory {

    private static IApiMgr sInstance;
    private static Context sApplication;

    /** One manager per application. */
    public static synchronized IApiMgr getInstance(Context context) {
        if (sInstance == null || sApplication != context.getApplicationContext()) {
            sApplication = context.getApplicationContext();
            sInstance = new ApiMgr(sApplication);
        }
        return sInstance;
    }
}
