package com.galdarix.uhome.base.service;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * The thread on which messages from the device kernel are handled.
 */
public class NativeReceiver {

    private static NativeReceiver instance;

    private final Handler handler;

    private NativeReceiver() {
        HandlerThread thread = new HandlerThread("uSDK-native-receiver");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public static synchronized NativeReceiver getInstance() {
        if (instance == null) {
            instance = new NativeReceiver();
        }
        return instance;
    }

    public Handler getHandler() {
        return handler;
    }
}
