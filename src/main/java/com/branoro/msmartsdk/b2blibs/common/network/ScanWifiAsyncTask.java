/*
 * Runs a fixed number of Wi-Fi scans on the background thread, paced by the monitor's scan-result
 * callback. The task registers itself as a listener in onPreExecute and unregisters in
 * onPostExecute or onCancelled. Each loop pass starts a scan and waits on the shared lock until
 * onResult notifies it or 10 seconds pass.
 */
package com.branoro.msmartsdk.b2blibs.common.network;

import android.net.wifi.ScanResult;
import android.os.AsyncTask;

import com.branoro.msmartsdk.b2blibs.common.Util;
import com.branoro.msmartsdk.common.utils.LogUtils;

import java.util.List;

public class ScanWifiAsyncTask extends AsyncTask<Void, List<ScanResult>, Void> implements OnGetScanResultEventListener {
    private static final String TAG = ScanWifiAsyncTask.class.getSimpleName();


    private final Object lock = new Object();
    private volatile int remainingScans = 0;

    public ScanWifiAsyncTask(int scans) {
        if (scans <= 0) {
            // A count of zero or less is raised to one, so at least one scan always runs.
            scans = 1;
        }
        remainingScans = scans;
    }

    @Override
    protected Void doInBackground(Void... params) {
        synchronized (lock) {
            while (remainingScans > 0) {
                NetworkMonitor.getInstance().getWifiMonitor().startScanWifiAccessPoint();
                try {
                    // Counts down whether the wait ended through notify or through the 10-second
                    // timeout, so a missing result cannot stall the loop; an interrupt, such as
                    // cancel(true), clears the count and ends the loop.
                    lock.wait(10000);
                    remainingScans--;
                } catch (InterruptedException e) {
                    remainingScans = 0;
                    LogUtils.e(TAG, "cancel scan wifi task");
                }
            }
        }

        return null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        NetworkMonitor.getInstance().getWifiMonitor().addOnGetScanResultEventListener(this);
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        NetworkMonitor.getInstance().getWifiMonitor().removeOnGetScanResultEventListener(this);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        NetworkMonitor.getInstance().getWifiMonitor().removeOnGetScanResultEventListener(this);
    }

    @Override
    public void onResult(List<ScanResult> list) {
        if (list.isEmpty()) {
            LogUtils.w(TAG, "scan result list is empty");
        } else {
            for (ScanResult sr : list) {
                LogUtils.i(TAG, String.format("getScanResult = %s", Util.covertScanResultToString(sr)));
            }
        }

        synchronized (lock) {
            // Wakes the waiting background thread so the next scan starts without waiting out the
            // timeout.
            lock.notify();
        }

        // This is called directly on whatever thread delivers the result, not routed through
        // publishProgress.
        onProgressUpdate(list);
    }

}
