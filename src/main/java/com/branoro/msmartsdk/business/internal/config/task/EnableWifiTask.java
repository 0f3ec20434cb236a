/*
 * Turns Wi-Fi on and reports the outcome on the callback. It reports at once when Wi-Fi is already
 * on or the enable request is refused. Otherwise it reports after a WIFI_STATE_CHANGED receiver
 * hears back or the timeout message fires. Notifications are delivered directly on the main thread
 * or posted to mMainHandler.
 */
package com.branoro.msmartsdk.business.internal.config.task;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Message;

import com.branoro.msmartsdk.common.network.network.NetworkMonitor;
import com.branoro.msmartsdk.openapi.common.MSmartCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;

import unnamed.EnableWifiCompleteNotifier;
import unnamed.EnableWifiErrorNotifier;
import unnamed.WifiStateChangeReceiver;

public class EnableWifiTask extends RunnableTask {
    public static final int ERROR_CODE_TIMEOUT = -1;
    public volatile boolean mRunning;
    private BroadcastReceiver wifiStateReceiver = new WifiStateChangeReceiver(this);
    private Context context;
    private final int timeoutMillis;
    private volatile MSmartCallback callback;

    public EnableWifiTask(Context context, int timeoutMillis) {
        this.context = context.getApplicationContext();
        this.timeoutMillis = timeoutMillis;
    }

    public void setCallback(MSmartCallback callback) {
        this.callback = callback;
    }

    public void notifyComplete() {
        MSmartCallback callback = this.callback;
        if (callback != null) {
            if (this.isMainThread()) {
                callback.onComplete();
            } else {
                this.mMainHandler.post(new EnableWifiCompleteNotifier(this, callback));
            }
        }

    }

    protected void notifyFailed(MSmartErrorMessage error) {
        MSmartCallback callback = this.callback;
        if (callback != null) {
            if (this.isMainThread()) {
                callback.onError(error);
            } else {
                this.mMainHandler.post(new EnableWifiErrorNotifier(this, callback, error));
            }
        }

    }

    @Override
    public boolean handleMessage(Message msg) {
        // On timeout message 1, unregisters the state receiver, clears mRunning and reports
        // ERROR_CODE_TIMEOUT (-1).
        if (msg.what == 1) {
            this.context.unregisterReceiver(this.wifiStateReceiver);
            this.mRunning = false;
            MSmartErrorMessage error = new MSmartErrorMessage();
            error.setErrorCode(ERROR_CODE_TIMEOUT);
            error.setErrorMessage("Enable wifi timeout!");
            this.notifyFailed(error);
            return true;
        } else {
            return super.handleMessage(msg);
        }
    }

    @Override
    public void run() {
        if (NetworkMonitor.getInstance().getWifiMonitor().isWifiEnabled()) {
            this.mRunning = false;
            this.notifyComplete();
        } else if (NetworkMonitor.getInstance().getWifiMonitor().enableWifi()) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
            if (this.timeoutMillis > 0) {
                this.mMainHandler.sendEmptyMessageDelayed(1, (long) this.timeoutMillis);
            }
            this.mRunning = true;
            this.context.registerReceiver(this.wifiStateReceiver, filter);
        } else {
            // A refused enable request fails with 4876 and registers nothing, so no receiver or
            // timer is left behind.
            this.mRunning = false;
            MSmartErrorMessage error = new MSmartErrorMessage();
            error.setErrorCode(4876);
            error.setErrorMessage("Enable wifi failed!");
            this.notifyFailed(error);
        }

    }
}
