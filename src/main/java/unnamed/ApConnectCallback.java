/*
 * Reacts to the outcome of joining the device's access point within the step sequence that
 * DeviceApConfigHelper drives. On success it queues step 4 on the helper's handler. On failure it
 * reruns the current step while arg2 of the current step message is above zero, and otherwise
 * reports the error with the device SSID attached.
 */
package unnamed;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.branoro.msmartsdk.business.internal.config.DeviceApConfigHelper;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.openapi.common.MSmartCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;

/**
 * Callback for connecting to the device ap.
 *
 */
public final class ApConnectCallback implements MSmartCallback {
    private final DeviceApConfigHelper.MainMessageCallback owner;

    public ApConnectCallback(DeviceApConfigHelper.MainMessageCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onComplete() {
        LogUtils.i("Connect ap success");
        Message msg = DeviceApConfigHelper.getCurrentStepMessage(owner.helper);
        int step = 4;
        int delay = msg.arg1;
        int retry = 5;
        Handler handler = DeviceApConfigHelper.getHandler(owner.helper);
        // A delay of 0 only enqueues step 4, so that step runs later on the handler's thread and
        // not inside this callback. arg1 of the current message is carried forward plus one, so 3
        // becomes 4, and the retry value is 5.
        handler.sendMessageDelayed(owner.helper.getStepMessage(step, delay + 1, retry), 0);
    }

    @Override
    public void onError(MSmartErrorMessage error) {
        Message msg = DeviceApConfigHelper.getCurrentStepMessage(owner.helper);
        int retry = msg.arg2;

        if (retry > 0) {
            LogUtils.i("Connect ap failed, retry :" + retry);
            DeviceApConfigHelper.retryStep(owner.helper);
        } else {
            LogUtils.i("Connect ap failed");
            // The Bundle holding the device SSID under "ssid" is set as the error's extras before
            // the error goes to notifyError with true.
            Bundle extras = new Bundle();
            extras.putString("ssid", DeviceApConfigHelper.getDeviceSSID(owner.helper));
            error.setExtras(extras);
            DeviceApConfigHelper.notifyError(owner.helper, error, true);
        }
    }
};
