/*
 * Reacts to the outcome of joining the router within the helper's step sequence. On success it
 * queues step 3 with arg1 plus one and a retry value of 0. On failure it reruns the step while
 * arg2 of the current message is above zero; otherwise it sets the router SSID under "ssid" as the
 * error's extras and reports it with true.
 */
package unnamed;

import android.os.Bundle;
import android.os.Message;

import com.branoro.msmartsdk.business.internal.config.DeviceApConfigHelper;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.openapi.common.MSmartCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;

/**
 * Callback for connecting to the router.
 *
 */
public final class RouterConnectCallback implements MSmartCallback {
    private final DeviceApConfigHelper.MainMessageCallback owner;

    public RouterConnectCallback(DeviceApConfigHelper.MainMessageCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onComplete() {
        LogUtils.i("Connect router success");
        Message msg = DeviceApConfigHelper.getCurrentStepMessage(owner.helper);
        int step = 3;
        int delay = msg.arg1;
        int retry = 0;
        // Unlike the access point step, which queues step 4 with a retry value of 5, this queues
        // step 3 with a retry value of 0.
        DeviceApConfigHelper.getHandler(owner.helper).sendMessageDelayed(owner.helper.getStepMessage(step, delay + 1, retry), 0);
    }

    @Override
    public void onError(MSmartErrorMessage error) {
        Message msg = DeviceApConfigHelper.getCurrentStepMessage(owner.helper);
        int retry = msg.arg2;

        if (retry > 0) {
            LogUtils.i("Connect router failed, retry :" + retry);
            DeviceApConfigHelper.retryStep(owner.helper);
        } else {
            LogUtils.i("Connect router failed");
            Bundle extras = new Bundle();
            extras.putString("ssid", DeviceApConfigHelper.getRouterSSID(owner.helper));
            error.setExtras(extras);
            DeviceApConfigHelper.notifyError(owner.helper, error, true);
        }
    }
};
