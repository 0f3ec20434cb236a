/*
 * Finds a Wi-Fi access point accepted by a filter, first among the scan results already held and
 * otherwise by starting fresh scans. run() registers a scan-results receiver once and queues
 * MSG_SCAN. Each MSG_SCAN, handled on the main thread, starts one scan until the attempt limit is
 * passed, then reports a timeout failure. notifyComplete and notifyFailed both clear every pending
 * message on mMainHandler and unregister the receiver before giving the callback its result on the
 * main thread.
 */
package com.branoro.msmartsdk.business.internal.config.task;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Message;

import com.branoro.msmartsdk.common.network.network.NetworkMonitor;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;

import java.util.List;

import unnamed.ScanResultsReceiver;
import unnamed.ScanWifiCompleteNotifier;
import unnamed.ScanWifiErrorNotifier;

/**
 * Code description：该任务可以独立运行，扫描wifi设备列表
 */
public class ScanWifiTask extends RunnableTask {

    protected static final int MSG_SCAN = 2;

    public static final int ERROR_CODE_TIMEOUT = -1;

    public static interface WifiFilter {
        boolean accept(ScanResult result);
    }

    private final int maxAttempts;
    private final WifiFilter wifiFilter;
    private final MSmartDataCallback<ScanResult> callback;
    private Context context;
    /**
     * Lets repeated run() calls register only once and lets unregistering happen only while
     * registered; Android throws IllegalArgumentException when unregistering a receiver that is
     * not registered.
     */
    private boolean receiverRegistered = false;

    private int attempts;

    /**
     * Static accessor that gives code outside the instance the private filter.
     */
    public static WifiFilter getWifiFilter(ScanWifiTask task) {
        return task.wifiFilter;
    }

    public ScanWifiTask(Context context, int maxAttempts, WifiFilter wifiFilter, MSmartDataCallback<ScanResult> callback) {
        this.context = context;
        this.maxAttempts = maxAttempts;
        this.wifiFilter = wifiFilter;
        this.callback = callback;
        this.attempts = 0;
    }

    @Override
    public void run() {
        // A match in the list the Wi-Fi monitor already holds is reported at once, with no
        // receiver registered and no scan started.
        List<ScanResult> results = NetworkMonitor.getInstance().getWifiMonitor().getScanResultList();
        //通过过滤器筛选出符合条件的wifi
        for (ScanResult result : results) {
            if (this.wifiFilter.accept(result)) {
                //符合条件时
                notifyComplete(result);
                return;
            }
        }

        //没有找到符合条件的wifi时，注册接收器和发循环发送扫描消息
        if (!this.receiverRegistered) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
            context.registerReceiver(scanReceiver, intentFilter);
            this.receiverRegistered = true;
        }
        //开始扫描
        mMainHandler.sendEmptyMessage(MSG_SCAN);
    }

    /**
     * Built by a field initializer, so it exists before the constructor body runs and before run()
     * registers it.
     */
    BroadcastReceiver scanReceiver = new ScanResultsReceiver(this);

    @Override
    public boolean handleMessage(Message msg) {
        boolean handled = true;
        if (msg.what == MSG_SCAN) {
            // attempts counts scans already started, so maxAttempts + 1 scans run before failure;
            // with maxAttempts 2, the first three MSG_SCAN messages start scans (attempts becomes
            // 1, 2, 3) and the fourth reports ERROR_CODE_TIMEOUT.
            if (this.attempts > this.maxAttempts) {
                //timeout
                MSmartErrorMessage errorMessage = new MSmartErrorMessage();
                errorMessage.setErrorCode(ERROR_CODE_TIMEOUT);
                errorMessage.setErrorMessage("Enable wifi timeout!");
                notifyFailed(errorMessage);
            } else {
                //retry again
                this.attempts++;
                NetworkMonitor.getInstance().getWifiMonitor().startScanWifiAccessPoint();
            }
        } else {
            handled = super.handleMessage(msg);
        }
        return handled;
    }

    private void unregisterScanReceiver() {
        if (this.receiverRegistered) {
            context.unregisterReceiver(scanReceiver);
            this.receiverRegistered = false;
        }
    }

    public void notifyComplete(ScanResult result) {
        MSmartDataCallback<ScanResult> cb = this.callback;
        // Passing null clears every queued message and posted runnable on this handler, so a late
        // MSG_SCAN cannot start another scan or report failure after a match.
        mMainHandler.removeCallbacksAndMessages(null);//移除MSG_SCAN消息
        unregisterScanReceiver();
        if (cb != null) {
            if (isMainThread()) {
                cb.onComplete(result);
            } else {
                mMainHandler.post(new ScanWifiCompleteNotifier(this, cb, result));
            }
        }
    }

    protected void notifyFailed(MSmartErrorMessage error) {
        MSmartDataCallback<ScanResult> cb = this.callback;
        mMainHandler.removeCallbacksAndMessages(null);
        unregisterScanReceiver();
        if (cb != null) {
            if (isMainThread()) {
                cb.onError(error);
            } else {
                mMainHandler.post(new ScanWifiErrorNotifier(this, cb, error));
            }
        }
    }

}
