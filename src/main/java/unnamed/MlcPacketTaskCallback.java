/*
 * Callback for the task that sends MLC packets. The completion data is ignored, and cancellation
 * runs the base handler before logging a warning.
 */
package unnamed;

import com.branoro.msmartsdk.business.internal.config.MLCManager;
import com.branoro.msmartsdk.common.task.AsyncTaskCallback;
import com.branoro.msmartsdk.common.utils.LogUtils;

public final class MlcPacketTaskCallback extends AsyncTaskCallback {

    final MLCManager manager;

    public MlcPacketTaskCallback(MLCManager manager) {
        this.manager = manager;
    }

    @Override
    protected final void onComplete(Object data) {
    }

    @Override
    protected final void onTaskCancelled() {
        super.onTaskCancelled();
        LogUtils.w(MLCManager.getLogTag(), " send mlc packet task is cancelled! ");
    }
}
