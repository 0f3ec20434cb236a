/*
 * Polls the cloud every two seconds, on whichever thread executes run(), for appliance serials
 * tied to a random code, and reports the first serial the filter accepts. run() arms a timeout on
 * the main thread and loops while running is true and Wi-Fi is connected. handleMessage turns that
 * timeout into a failure only if no serial was found. notifyComplete and notifyFailed share the
 * running flag, so whichever fires first clears it and stops the loop, and the other then does
 * nothing; cancel() clears the same flag without any callback.
 */
package com.branoro.msmartsdk.business.internal.config.task;

import android.os.Message;
import android.text.TextUtils;

import com.branoro.msmartsdk.access.cloud.request.DeviceRequest;
import com.branoro.msmartsdk.access.cloud.response.ApplianceSNApExistsResult;
import com.branoro.msmartsdk.common.network.http.HttpSession;
import com.branoro.msmartsdk.common.network.network.NetworkMonitor;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;

import java.security.InvalidParameterException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import unnamed.FindWanDeviceCompleteNotifier;
import unnamed.FindWanDeviceErrorNotifier;

public class FindWanDeviceTask extends RunnableTask {
    private static final String TAG = FindWanDeviceTask.class.getSimpleName();

    public static final int ERROR_CODE_TIMEOUT = -1;

    public static interface DeviceFilter {
        boolean accept(String sn);
    }

    private int timeout;
    private String randomCode;
    private volatile MSmartDataCallback<String> callback;
    private volatile boolean running;
    /**
     * Written by the polling thread and read by the timeout handler on the main thread; it also
     * keeps a serial from being reported twice across polls.
     */
    private volatile List<String> foundSns;
    private DeviceRequest deviceRequest;
    private final DeviceFilter deviceFilter;
    private String sn;

    public FindWanDeviceTask(DeviceFilter deviceFilter, String snBySSID, String randomCode, int timeout) {
        // A null random code, a null filter or a non-positive timeout fails at once; snBySSID may
        // be null.
        if (randomCode == null || timeout <= 0 || deviceFilter == null) {
            throw new InvalidParameterException("invalid random code or timeout or deviceFilter");
        }
        this.deviceFilter = deviceFilter;
        this.randomCode = randomCode;
        this.timeout = timeout;
        this.deviceRequest = new DeviceRequest();
        this.foundSns = new CopyOnWriteArrayList<>();//保证线程安全
        // A null or empty snBySSID is replaced by a fixed default serial, so every request carries
        // a non-null serial.
        if (TextUtils.isEmpty(snBySSID)) {
            this.sn = "00000000000000000000000000000000";
        } else {
            this.sn = snBySSID;
        }

    }

    public void setCallback(MSmartDataCallback<String> callback) {
        this.callback = callback;
    }

    @Override
    public boolean handleMessage(Message msg) {
        boolean handled = true;
        if (msg.what == MSG_TIMEOUT) {
            // A timeout after a serial was found reports nothing; notifyComplete has already
            // cleared running, so notifyFailed would drop it anyway.
            if (this.foundSns.size() == 0) {
                MSmartErrorMessage errorMessage = new MSmartErrorMessage();
                errorMessage.setErrorCode(4879);
                errorMessage.setErrorMessage("Find wan device timeout!");
                notifyFailed(errorMessage);
            }
        } else {
            handled = super.handleMessage(msg);
        }
        return handled;
    }

    @Override
    public void run() {
        this.running = true;
        // The delay is in milliseconds from this call, and the message is handled on the main
        // thread while polling stays on the current thread.
        mMainHandler.sendEmptyMessageDelayed(MSG_TIMEOUT, timeout);
        LogUtils.i(TAG, "start find wan device by randomCode = " + this.randomCode + " mSN:" + this.sn);
        // Losing Wi-Fi ends the loop silently; the caller then hears only from the timeout, as a
        // failure when nothing was found.
        while (this.running && NetworkMonitor.getInstance().getWifiMonitor().isWifiConnected()) {//当wifi没有连接的情况下，停止循环请求http
            //randomCode请求form返回的sn,
            HttpSession<ApplianceSNApExistsResult> session = deviceRequest.getApplianceSNApExistsReqContext(this.sn, this.randomCode).submitRequest(null);
            if (session.getResponse().isSuccess()) {
                LogUtils.i(TAG, "request success! ");
                ApplianceSNApExistsResult result = session.getResponse().getResult();
                List<String> list = result.getList();
                if (list != null && !list.isEmpty()) {
                    for (String string : list) {
                        if (this.deviceFilter.accept(string)) {
                            // Example: if one response lists A and B and both pass the filter, A
                            // is added and reported, which clears running; B is still added to
                            // foundSns but notifyComplete ignores it, and the loop exits after the
                            // sleep.
                            if (!this.foundSns.contains(string)) {
                                LogUtils.i(TAG, "request success!  sn = " + string);
                                this.foundSns.add(string);
                                notifyComplete(string);
                            }
                        }
                    }

                }
            } else {
                // A failed request is only logged; polling goes on until the timeout, a success or
                // cancel.
                MSmartErrorMessage error = new MSmartErrorMessage(session.getResponse().getCode(), session.getResponse().getResultCode(),
                        session.getResponse().getMessage(), null);
                LogUtils.e(TAG, "request sn by randomcode failed! errorCode =" + error.getErrorCode() + "message = " + error.getErrorMessage());
            }
            // An interrupt is logged and polling continues; only the running flag or Wi-Fi loss
            // ends the loop.
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                LogUtils.e(TAG, e.getMessage());
            }
        }
    }

    @Override
    public boolean cancel() {
        // Stops the loop only after its current request and sleep; the queued timeout still
        // arrives but finds running false and reports nothing.
        this.running = false;
        return true;
    }

    protected void notifyComplete(String sn) {
        MSmartDataCallback<String> cb = this.callback;
        // The callback is read once into cb so a concurrent setCallback cannot change it mid-call;
        // with no callback set, running stays true and polling continues.
        if (running && cb != null) {
            running = false;
            // The callback always runs on the main thread: called directly when already there,
            // otherwise posted through mMainHandler.
            if (isMainThread()) {
                cb.onComplete(sn);
            } else {
                mMainHandler.post(new FindWanDeviceCompleteNotifier(this, cb, sn));
            }
        }
    }

    protected void notifyFailed(MSmartErrorMessage error) {
        MSmartDataCallback<String> cb = this.callback;
        // Same guard as notifyComplete, so a failure after a success or a cancel is dropped.
        if (running && cb != null) {
            running = false;
            if (isMainThread()) {
                cb.onError(error);
            } else {
                mMainHandler.post(new FindWanDeviceErrorNotifier(this, cb, error));
            }
        }
    }

}
