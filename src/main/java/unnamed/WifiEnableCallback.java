/*
 * Reacts to the outcome of enabling Wi-Fi as a step of DeviceApConfigHelper's sequence. On success
 * it queues step 2 with the current arg1 plus one and a retry value of 0. On failure it reruns the
 * step while arg2 is above zero, and otherwise reports the error with false and no extras added.
 */
package unnamed;

import android.os.Message;

import com.branoro.msmartsdk.business.internal.config.DeviceApConfigHelper;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.openapi.common.MSmartCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;

/**
 * Enable wifi callback
 *
 */
public final class WifiEnableCallback implements MSmartCallback {
    private final DeviceApConfigHelper.MainMessageCallback owner;
    public WifiEnableCallback(DeviceApConfigHelper.MainMessageCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onComplete() {
        LogUtils.i("Enable Wifi Success");
        Message msg = DeviceApConfigHelper.getCurrentStepMessage(owner.helper);
        int step = 2;
        int delay = msg.arg1;
        int retry = 0;
        // sendMessage enqueues the step in the same way as the zero-delay sendMessageDelayed calls
        // in the other step callbacks.
        DeviceApConfigHelper.getHandler(owner.helper).sendMessage(owner.helper.getStepMessage(step, delay + 1, retry));
    }

    @Override
    public void onError(MSmartErrorMessage error) {
        Message msg = DeviceApConfigHelper.getCurrentStepMessage(owner.helper);
        int retry = msg.arg2;

        if (retry > 0) {
            LogUtils.i("Enable Wifi failed, retry :" + retry);
            DeviceApConfigHelper.retryStep(owner.helper);
        } else {
            LogUtils.i("Enable Wifi failed");
            DeviceApConfigHelper.notifyError(owner.helper, error, false);
        }
    }
};
