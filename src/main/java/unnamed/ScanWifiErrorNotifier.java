/*
 * Runnable that reports a Wi-Fi scan failure by passing the error, fixed at construction, to the
 * callback's onError when run; the stored task reference is never read.
 */
package unnamed;

import com.branoro.msmartsdk.business.internal.config.task.ScanWifiTask;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;

public final class ScanWifiErrorNotifier implements Runnable {
    final ScanWifiTask task;
    final MSmartDataCallback callback;
    final MSmartErrorMessage error;

    public ScanWifiErrorNotifier(ScanWifiTask task, MSmartDataCallback callback, MSmartErrorMessage error) {
        this.task = task;
        this.callback = callback;
        this.error = error;
    }

    @Override
    public final void run() {
        this.callback.onError(this.error);
    }
}
