/*
 * Runnable that reports a Wi-Fi enable failure by passing the error, fixed at construction, to the
 * callback's onError when run; the stored task reference is never read.
 */
package unnamed;

import com.branoro.msmartsdk.business.internal.config.task.EnableWifiTask;
import com.branoro.msmartsdk.openapi.common.MSmartCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;

public final class EnableWifiErrorNotifier implements Runnable {
    final EnableWifiTask task;
    final MSmartCallback callback;
    final MSmartErrorMessage error;

    public EnableWifiErrorNotifier(EnableWifiTask task, MSmartCallback callback, MSmartErrorMessage error) {
        this.task = task;
        this.callback = callback;
        this.error = error;
    }

    @Override
    public final void run() {
        this.callback.onError(this.error);
    }
}
