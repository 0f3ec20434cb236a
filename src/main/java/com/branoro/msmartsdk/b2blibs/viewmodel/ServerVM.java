/*
 * Forwards app-to-base transmits to a ServerSLKAdapter and keeps the caller's callback in a
 * volatile field. getCallBack hands that callback to code that delivers the reply.
 */
package com.branoro.msmartsdk.b2blibs.viewmodel;

import com.branoro.msmartsdk.b2blibs.slk.ServerSLKAdapter;

public class ServerVM {
    private static final String tag = ServerVM.class.getSimpleName();
    private ServerSLKAdapter slkAdapter = new ServerSLKAdapter();

    private static final ServerVM instance = new ServerVM();
    private volatile OnAppToBaseTransmitCallBack onAppToBaseTransmitCallBack;

    private ServerVM() {

    }

    public static ServerVM getInstance() {
        return instance;
    }

    public void appTobaseTransmit(String deviceId, int dest, String appVersion, String data, String
            cookie, OnAppToBaseTransmitCallBack onAppToBaseTransmitCallBack) {
        // Stored before the adapter call so a quick reply finds it. Only one callback is kept, so
        // when transmits overlap, every reply goes to the newest one.
        this.onAppToBaseTransmitCallBack = onAppToBaseTransmitCallBack;
        slkAdapter.app2baseTransmit(deviceId, dest, appVersion, data, cookie);

    }

    /** The callback of the latest transmit, which its reply goes to. */
    public static OnAppToBaseTransmitCallBack getCallBack() {
        return instance.onAppToBaseTransmitCallBack;
    }

    public interface OnAppToBaseTransmitCallBack {
        void onComplete(String s);

        void onError(com.branoro.msmartsdk.b2blibs.common.Error error);
    }
}
