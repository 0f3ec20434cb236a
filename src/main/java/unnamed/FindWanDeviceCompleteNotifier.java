/*
 * Runnable that passes the captured device serial string to the callback's onComplete when run, so
 * the callback receives a String rather than a scan result; the task field is unused.
 */
package unnamed;

import com.branoro.msmartsdk.business.internal.config.task.FindWanDeviceTask;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;

public final class FindWanDeviceCompleteNotifier implements Runnable {
    final FindWanDeviceTask task;
    final MSmartDataCallback callback;
    final String deviceSN;

    public FindWanDeviceCompleteNotifier(FindWanDeviceTask task, MSmartDataCallback callback, String deviceSN) {
        this.task = task;
        this.callback = callback;
        this.deviceSN = deviceSN;
    }

    @Override
    public final void run() {
        this.callback.onComplete(this.deviceSN);
    }
}
