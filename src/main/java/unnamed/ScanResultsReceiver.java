/*
 * Listens for Wi-Fi scan-result broadcasts for a scan task. For each one, it walks the network
 * monitor's current scan list and reports the first access point the task's filter accepts through
 * notifyComplete, stopping there. If no entry matches, it posts message 2 to the task's handler.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;

import com.branoro.msmartsdk.business.internal.config.task.ScanWifiTask;
import com.branoro.msmartsdk.common.network.network.NetworkMonitor;

import java.util.Iterator;

public final class ScanResultsReceiver extends BroadcastReceiver {
    final ScanWifiTask task;

    public ScanResultsReceiver(ScanWifiTask task) {
        this.task = task;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (!"android.net.wifi.SCAN_RESULTS".equals(intent.getAction())) {
            return;
        }
        else {
            // Reads the monitor's stored list rather than the intent, so the results are whatever
            // the monitor holds when the broadcast arrives.
            Iterator<ScanResult> iterator = NetworkMonitor.getInstance().getWifiMonitor().getScanResultList().iterator();
            do {
                if (!iterator.hasNext()) {
                    break;
                }
                else {
                    ScanResult result = iterator.next();
                    if (!ScanWifiTask.getWifiFilter(this.task).accept(result)) {
                        continue;
                    }

                    this.task.notifyComplete(result);
                    // Returning here skips message 2, so a single broadcast never produces both a
                    // match and the no-match signal.
                    return;
                }
            }
            while (true);
            // No matching access point in this scan
            this.task.mMainHandler.sendEmptyMessage(2);
        }
    }
}
