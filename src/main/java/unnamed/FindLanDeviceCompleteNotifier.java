/*
 * Runnable that hands the captured DeviceScanResult to the callback's onComplete when run; because
 * the result is fixed at construction, the value reported is the one held when the notifier was
 * made, and the task field is unused.
 */
package unnamed;

import com.branoro.msmartsdk.access.local.response.DeviceScanResult;
import com.branoro.msmartsdk.business.internal.config.task.FindLanDeviceTask;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;

public final class FindLanDeviceCompleteNotifier implements Runnable {
    final FindLanDeviceTask task;
    final MSmartDataCallback callback;
    final DeviceScanResult result;

    public FindLanDeviceCompleteNotifier(FindLanDeviceTask task, MSmartDataCallback callback, DeviceScanResult result) {
        this.task = task;
        this.callback = callback;
        this.result = result;
    }

    @Override
    public final void run() {
        this.callback.onComplete(this.result);
    }
}
