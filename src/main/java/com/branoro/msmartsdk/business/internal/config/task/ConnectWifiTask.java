/*
 * Joins the phone to one Wi-Fi access point and reports the outcome on the callback. The access
 * point is given either as a ScanResult or as an SSID with a security type. run checks that Wi-Fi
 * is on, quotes the SSID and asks WifiMonitor to connect. It then registers a network-event
 * listener and a broadcast receiver and arms a timeout on mMainHandler. handleMessage turns that
 * timeout into error 4874. The listener and receiver receive this task and use its static
 * accessors and unregisterStateReceiver.
 */
package com.branoro.msmartsdk.business.internal.config.task;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.os.Message;

import com.branoro.msmartsdk.common.network.network.NetworkMonitor;
import com.branoro.msmartsdk.common.network.network.WifiMonitor;
import com.branoro.msmartsdk.common.network.network.WifiNetworkEventListener;
import com.branoro.msmartsdk.openapi.common.MSmartCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;

import unnamed.ConnectWifiCompleteNotifier;
import unnamed.ConnectWifiErrorNotifier;
import unnamed.WifiSupplicantStateReceiver;
import unnamed.WifiConnectedListener;

public class ConnectWifiTask extends RunnableTask {
    /**
     * True for the SSID constructor, which leaves scanResult null, so run connects by ssid and
     * securityType.
     */
    protected final boolean mBySSID;
    /**
     * Set once a connection request is pending. The timeout only produces an error while it is
     * true.
     */
    public volatile boolean mRunning;
    /**
     * Lets updateWifiReceiver register the receiver at most once and unregister it only when
     * registered. Context.unregisterReceiver throws for a receiver that is not registered.
     */
    private boolean receiverRegistered = false;
    private WifiNetworkEventListener wifiListener = new WifiConnectedListener(this);
    private ScanResult scanResult;
    private int networkId;
    private Bundle extras;
    private BroadcastReceiver wifiReceiver = new WifiSupplicantStateReceiver(this);
    private Context context;
    private WifiMonitor.SecurityType securityType;
    private final int timeoutMillis;
    private volatile MSmartCallback callback;
    private String ssid;
    /**
     * Both constructors default this to true. When it is false, run completes at once if the phone
     * is already on the target SSID.
     */
    private boolean needReConnected;

    public void setCallback(MSmartCallback callback) {
        this.callback = callback;
    }

    public ConnectWifiTask(Context context, int timeoutMillis, ScanResult scanResult, Bundle extras) {
        this.context = context.getApplicationContext();
        this.timeoutMillis = timeoutMillis;
        this.scanResult = scanResult;
        this.ssid = scanResult.SSID;
        this.extras = extras;
        this.mBySSID = false;
        this.needReConnected = true;
    }

    public ConnectWifiTask(Context context, int timeoutMillis, String SSID, WifiMonitor.SecurityType securityType, Bundle extras) {
        this.context = context.getApplicationContext();
        this.ssid = SSID;
        this.securityType = securityType;
        this.extras = extras;
        this.timeoutMillis = timeoutMillis;
        this.mBySSID = true;
        this.needReConnected = true;
    }

    public boolean isNeedReConnected() {
        return needReConnected;
    }

    public void setNeedReConnected(boolean needReConnected) {
        this.needReConnected = needReConnected;
    }

    static public void unregisterStateReceiver(ConnectWifiTask task) {
        task.updateWifiReceiver(false);
    }

    static public WifiNetworkEventListener getWifiListener(ConnectWifiTask task) {
        return task.wifiListener;
    }

    static public String getSsid(ConnectWifiTask task) {
        return task.ssid;
    }

    /**
     * Calls the callback directly when on the main thread and otherwise posts the call to
     * mMainHandler. A null callback means nothing is reported.
     */
    public void notifyComplete() {
        MSmartCallback callback = this.callback;
        if (callback != null) {
            if (this.isMainThread()) {
                callback.onComplete();
            } else {
                this.mMainHandler.post(new ConnectWifiCompleteNotifier(this, callback));
            }
        }

    }

    public void notifyFailed(MSmartErrorMessage error) {
        MSmartCallback callback = this.callback;
        if (callback != null) {
            if (this.isMainThread()) {
                callback.onError(error);
            } else {
                this.mMainHandler.post(new ConnectWifiErrorNotifier(this, callback, error));
            }
        }

    }

    @Override
    public void run() {
        if (NetworkMonitor.getInstance().getWifiMonitor().isWifiEnabled()) {
            String targetSSID;
            if (this.mBySSID) {
                targetSSID = this.ssid;
            } else {
                targetSSID = this.scanResult.SSID;
            }

            // WifiInfo.getSSID reports named networks in double quotes, so the target is quoted
            // for the comparison below. For example, Home becomes "Home", while "Home" is kept as
            // it is.
            if (!targetSSID.startsWith("\"") || !targetSSID.endsWith("\"")) {
                targetSSID = String.format("\"%s\"", targetSSID);
            }

            // ssid keeps the quoted form from here on, so getSsid returns it with quotes.
            this.ssid = targetSSID;

            // Shortcut only when reconnecting is not required; the SSID match is case-sensitive.
            if (NetworkMonitor.getInstance().getWifiMonitor().isWifiConnected() && !needReConnected) {
                WifiInfo currentWifiInfo = NetworkMonitor.getInstance().getWifiMonitor().getConnectWifiInfo();
                if (this.ssid.equals(currentWifiInfo.getSSID())) {
                    this.notifyComplete();
                    return;
                }
            }

            // The listener is registered before the connect call so that no event caused by that
            // call is missed. It is removed again if the call returns -1.
            NetworkMonitor.getInstance().registerWifiNetworkEventListener(this.wifiListener);
            if (this.mBySSID) {
                this.networkId = NetworkMonitor.getInstance().getWifiMonitor().connectWifiAccessPoint(this.ssid, this.securityType, this.extras);
            } else {
                this.networkId = NetworkMonitor.getInstance().getWifiMonitor().connectWifiAccessPoint(this.scanResult, this.extras);
            }

            // A result of -1 means WifiMonitor gave no network ID. The task then fails with 4875
            // without registering the receiver or arming the timeout.
            if (this.networkId == -1) {
                NetworkMonitor.getInstance().unRegisterWifiNetworkEventListener(this.wifiListener);
                MSmartErrorMessage error = new MSmartErrorMessage();
                error.setErrorCode(4875);
                error.setErrorMessage("Network id is invalid!");
                this.notifyFailed(error);
            } else {
                this.mRunning = true;
                this.updateWifiReceiver(true);
                // A timeout of zero or less arms no timer, which leaves success or failure to the
                // listener and receiver.
                if (this.timeoutMillis > 0) {
                    this.mMainHandler.sendEmptyMessageDelayed(1, (long) this.timeoutMillis);
                }
            }
        } else {
            MSmartErrorMessage error = new MSmartErrorMessage();
            error.setErrorCode(4876);
            error.setErrorMessage("Wifi not enabled!");
            this.notifyFailed(error);
        }

    }

    @Override
    public boolean handleMessage(Message msg) {
        // Acts only while mRunning is set, so a timer that fires after the task has finished goes
        // to the superclass instead of producing a second error. The listener and receiver are
        // removed before the error is reported.
        if (msg.what == 1 && this.mRunning) {
            NetworkMonitor.getInstance().unRegisterWifiNetworkEventListener(this.wifiListener);
            this.updateWifiReceiver(false);
            this.mRunning = false;
            MSmartErrorMessage error = new MSmartErrorMessage();
            error.setErrorCode(4874);
            error.setErrorMessage("Connect Device timeout!");
            this.notifyFailed(error);
            return true;
        } else {
            return super.handleMessage(msg);
        }
    }

    private void updateWifiReceiver(boolean register) {
        if (register && !this.receiverRegistered) {
            this.receiverRegistered = true;
            IntentFilter filter = new IntentFilter();
            // Listens for both network state and supplicant state changes.
            filter.addAction("android.net.wifi.STATE_CHANGE");
            filter.addAction("android.net.wifi.supplicant.STATE_CHANGE");
            this.context.registerReceiver(this.wifiReceiver, filter);
        } else if (!register && this.receiverRegistered) {
            this.receiverRegistered = false;
            this.context.unregisterReceiver(this.wifiReceiver);
        }

    }
}
