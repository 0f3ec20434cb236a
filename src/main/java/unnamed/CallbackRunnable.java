/*
 * Wraps a list of scan results and a data callback in a Runnable, so the callback's onComplete
 * receives that list whenever and on whichever thread the runnable is run.
 */
package unnamed;

import com.branoro.msmartsdk.business.internal.config.DeviceConfiguredHelper;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;

import java.util.List;

public final class CallbackRunnable implements Runnable {

    final DeviceConfiguredHelper.ScanTask helper;
    final MSmartDataCallback callback;
    final List results;

    public CallbackRunnable(DeviceConfiguredHelper.ScanTask helper, MSmartDataCallback callback, List results) {
        this.helper = helper;
        this.callback = callback;
        this.results = results;
    }

    @Override
    public final void run() {
        // The stored list reference is passed as-is, so any change made to it before run executes
        // is seen by the callback.
        callback.onComplete(results);
    }

}
