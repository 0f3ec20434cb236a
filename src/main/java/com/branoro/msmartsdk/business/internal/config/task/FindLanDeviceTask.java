/*
 * Waits for device broadcasts on the local network and reports a scan result accepted by the given
 * DeviceFilter. If the timeout passes with nothing found, it reports error 4878 instead. run
 * starts broadcast scanning, arms the timeout on mMainHandler and registers a listener that
 * receives this task. That listener reaches the filter, the found list and the mode through the
 * static accessors. mRunning gates both notifications. After either notification or cancel clears
 * it, further results and the timeout are ignored.
 */
package com.branoro.msmartsdk.business.internal.config.task;

import android.os.Message;

import com.branoro.msmartsdk.access.local.DeviceBroadcastManager;
import com.branoro.msmartsdk.access.local.response.DeviceScanResult;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import unnamed.FindLanDeviceCompleteNotifier;
import unnamed.FindLanDeviceErrorNotifier;
import unnamed.LanDeviceBroadcastListener;

public class FindLanDeviceTask extends RunnableTask {

    public static final int ERROR_CODE_TIMEOUT = -1;
    public volatile boolean mRunning;
    private DeviceBroadcastManager.DeviceBroadcastListener deviceListener = new LanDeviceBroadcastListener(this);
    private final int timeoutMillis;
    private final DeviceFilter filter;
    private volatile MSmartDataCallback<DeviceScanResult> callback;
    /**
     * Thread-safe list. The timeout only checks whether it is empty.
     */
    private volatile List<String> foundDevices;
    /**
     * True by default from the two-argument constructor. isStopOnFound returns its negation.
     */
    private final boolean continuous;

    public FindLanDeviceTask(DeviceFilter filter, int timeoutMillis) {
        this(filter, timeoutMillis, true);
    }

    public FindLanDeviceTask(DeviceFilter filter, int timeoutMillis, boolean continuous) {
        this.filter = filter;
        this.timeoutMillis = timeoutMillis;
        this.continuous = continuous;
        this.foundDevices = new CopyOnWriteArrayList<>();
    }

    static public DeviceFilter getFilter(FindLanDeviceTask task) {
        return task.filter;
    }

    static public List getFoundDevices(FindLanDeviceTask task) {
        return task.foundDevices;
    }

    static public boolean isStopOnFound(FindLanDeviceTask task) { return !isContinuous(task); }

    static public boolean isContinuous(FindLanDeviceTask task) {
        return task.continuous;
    }

    static public DeviceBroadcastManager.DeviceBroadcastListener getDeviceListener(FindLanDeviceTask task) {
        return task.deviceListener;
    }

    public void setCallback(MSmartDataCallback<DeviceScanResult> callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        this.mRunning = true;
        DeviceBroadcastManager.getInstance().startScanDevice();
        this.mMainHandler.sendEmptyMessageDelayed(1, (long) this.timeoutMillis);
        // The timeout is armed before the listener is registered. Scanning started here is never
        // stopped by this task.
        DeviceBroadcastManager.getInstance().registerDeviceBroadcastListener(this.deviceListener);
    }

    @Override
    public boolean cancel() {
        DeviceBroadcastManager.getInstance().removeDeviceBroadcastListener(this.deviceListener);
        this.mRunning = false;
        return true;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 1 && this.mRunning) {
            DeviceBroadcastManager.getInstance().removeDeviceBroadcastListener(this.deviceListener);
            // If devices were already collected, no error is sent and mRunning stays set.
            if (this.foundDevices.size() == 0) {
                MSmartErrorMessage error = new MSmartErrorMessage();
                error.setErrorCode(4878);
                error.setErrorMessage("Scan Device timeout!");
                this.notifyFailed(error);
            }

            return true;
        } else {
            return super.handleMessage(msg);
        }
    }

    /**
     * Reports only while mRunning is set and clears it first, so the first result wins and later
     * ones are dropped. With a null callback nothing is reported and mRunning stays set.
     */
    public void notifyComplete(DeviceScanResult scanResult) {
        MSmartDataCallback<DeviceScanResult> callback = this.callback;
        if (this.mRunning && callback != null) {
            this.mRunning = false;
            if (this.isMainThread()) {
                callback.onComplete(scanResult);
            } else {
                this.mMainHandler.post(new FindLanDeviceCompleteNotifier(this, callback, scanResult));
            }
        }

    }

    protected void notifyFailed(final MSmartErrorMessage error) {
        MSmartDataCallback<DeviceScanResult> callback = this.callback;
        if (this.mRunning && callback != null) {
            this.mRunning = false;
            if (this.isMainThread()) {
                callback.onError(error);
            } else {
                this.mMainHandler.post(new FindLanDeviceErrorNotifier(this, callback, error));
            }
        }

    }

    /**
     * Decides whether a broadcast result counts as the device being sought.
     */
    public interface DeviceFilter {
        boolean accept(DeviceScanResult result);
    }
}
