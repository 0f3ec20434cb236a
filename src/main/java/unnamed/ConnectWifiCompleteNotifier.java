/*
 * Runnable that reports success of a Wi-Fi connect task by calling the captured callback's
 * onComplete when run; the task field is kept, but run uses only the callback.
 */
package unnamed;

import com.branoro.msmartsdk.business.internal.config.task.ConnectWifiTask;
import com.branoro.msmartsdk.openapi.common.MSmartCallback;

public final class ConnectWifiCompleteNotifier implements Runnable {
    final ConnectWifiTask task;
    final MSmartCallback callback;

    public ConnectWifiCompleteNotifier(ConnectWifiTask task, MSmartCallback callback) {
        this.task = task;
        this.callback = callback;
    }

    @Override
    public final void run() {
        this.callback.onComplete();
    }
}
