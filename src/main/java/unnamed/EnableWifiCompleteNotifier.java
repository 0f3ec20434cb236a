/*
 * Runnable that reports success of a Wi-Fi enable task by calling the captured callback's
 * onComplete when run; the task field is kept, but run uses only the callback.
 */
package unnamed;

import com.branoro.msmartsdk.business.internal.config.task.EnableWifiTask;
import com.branoro.msmartsdk.openapi.common.MSmartCallback;

public final class EnableWifiCompleteNotifier implements Runnable {
    final EnableWifiTask task;
    final MSmartCallback callback;

    public EnableWifiCompleteNotifier(EnableWifiTask task, MSmartCallback callback) {
        this.task = task;
        this.callback = callback;
    }

    @Override
    public final void run() {
        this.callback.onComplete();
    }
}
