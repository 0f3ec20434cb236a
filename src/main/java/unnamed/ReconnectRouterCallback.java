/*
 * Handles the result of rejoining the router network in the retrying DeviceApConfigHelper flow.
 * Success queues step 11. Failure retries the current step while the current message's arg2 is
 * positive. After that, the router SSID is attached to the error under the key "ssid" and the
 * failure is reported with the third argument true.
 */
package unnamed;

import android.os.Bundle;

import com.branoro.msmartsdk.business.internal.config.DeviceApConfigHelper;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.openapi.common.MSmartCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;

/**
 * Reconnect router callback.
 */
public final class ReconnectRouterCallback implements MSmartCallback {

    final DeviceApConfigHelper.RetryStepCallback helper;

    public ReconnectRouterCallback(final DeviceApConfigHelper.RetryStepCallback paramRetryStepCallback) {
        helper = paramRetryStepCallback;
    }

    @Override
    public final void onComplete() {
        LogUtils.i("Reconnect router success");
        // Unlike most steps in this flow, which pass 0 as the third argument, this one passes 3.
        DeviceApConfigHelper.getHandler(helper.outer).sendMessageDelayed(helper.outer.getStepMessage(
                11,
                DeviceApConfigHelper.getCurrentMessage(helper.outer).arg1 + 1, 3), 0);
    }

    @Override
    public final void onError(MSmartErrorMessage error) {
        if (DeviceApConfigHelper.getCurrentMessage(helper.outer).arg2 > 0) {
            LogUtils.i("Reconnect router failed, retry :" + DeviceApConfigHelper.getCurrentMessage(helper.outer).arg2);
            DeviceApConfigHelper.retryCurrentStep(helper.outer);
        } else {
            LogUtils.i("Reconnect router failed, user operate!");
            // The Bundle is built here so the failure report carries the router SSID to whoever
            // receives the error.
            Bundle bundle = new Bundle();
            bundle.putString("ssid", DeviceApConfigHelper.getRouterSsid(helper.outer));
            error.setExtras(bundle);
            DeviceApConfigHelper.notifyFailure(helper.outer, error, true);
        }
    }
}
