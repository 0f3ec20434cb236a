/*
 * Runnable that hands the captured Wi-Fi ScanResult to the callback's onComplete when run; the
 * result is fixed at construction, and the task field is unused.
 */
package unnamed;

import android.net.wifi.ScanResult;

import com.branoro.msmartsdk.business.internal.config.task.ScanWifiTask;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;

public final class ScanWifiCompleteNotifier implements Runnable {
    final ScanWifiTask task;
    final MSmartDataCallback callback;
    final ScanResult result;

    public ScanWifiCompleteNotifier(ScanWifiTask task, MSmartDataCallback callback, ScanResult result) {
        this.task = task;
        this.callback = callback;
        this.result = result;
    }

    @Override
    public final void run() {
        this.callback.onComplete(this.result);
    }
}
