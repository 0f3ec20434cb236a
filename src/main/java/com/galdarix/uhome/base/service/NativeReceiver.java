package com.galdarix.uhome.base.service;

import android.os.Handler;
import android.os.HandlerThread;

import org.json.JSONObject;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The thread on which messages from the device kernel are handled, and the services that take the
 * messages addressed to them ("to").
 */
public class NativeReceiver {

    /** A service that takes the kernel's messages addressed to it. */
    public interface UserPackageHandler {
        /** @return whether the message was for this handler */
        boolean onUserPackage(JSONObject userPackage);
    }

    private final CopyOnWriteArrayList<UserPackageHandler> handlers = new CopyOnWriteArrayList<UserPackageHandler>();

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

    public void addHandler(UserPackageHandler userPackageHandler) {
        handlers.addIfAbsent(userPackageHandler);
    }

    /** Hands a kernel message to the first service it is addressed to; false when none took it. */
    public boolean deliver(JSONObject userPackage) {
        for (UserPackageHandler h : handlers) {
            if (h.onUserPackage(userPackage)) {
                return true;
            }
        }
        return false;
    }
}
