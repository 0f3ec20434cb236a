/*
 * Application class that sets up the QR scanning library and screen scaling at start, then routes
 * JNI callbacks to whichever IHandlerLikeNotify page registered itself through setCurrentNotify.
 */
package com.cysatro.cloudsee;

import android.util.Log;

import com.common.util.CommonApp;
import com.common.util.util.AutoUtils;
import com.jovision.IHandlerLikeNotify;
import com.uuzuche.lib_zxing.activity.ZXingLibrary;

public class BaseApp extends CommonApp implements IHandlerLikeNotify {

    private IHandlerLikeNotify currentNotify;

    @Override
    public void onCreate() {
        super.onCreate();
        ZXingLibrary.initDisplayOpinion(this);
        AutoUtils.setSize(this, true, 750, 1334);

        currentNotify = null;
    }

    public void setCurrentNotify(IHandlerLikeNotify notify) {
        this.currentNotify = notify;
    }

    public IHandlerLikeNotify getCurrentNotify() {
        return this.currentNotify;
    }

    @Override
    public void onNotify(int what, int arg1, int arg2, Object obj) {

    }

    /**
     * Synchronized on the app instance; when no page is registered, the event is dropped after an
     * error log.
     */
    public synchronized void onJniNotify(int what, int uchType, int sub, Object obj) {
        if (currentNotify != null) {
            currentNotify.onNotify(what, uchType, sub, obj);
        } else {
            Log.e("BaseApp", "currentNotify is null!");
        }
    }


}
