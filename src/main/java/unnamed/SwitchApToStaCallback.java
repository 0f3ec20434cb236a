/*
 * Handles the reply to the command that switches the device from AP to STA mode in the retrying
 * DeviceApConfigHelper flow. Success queues step 10 with the step counter advanced by one. Any
 * failure code retries the current step while the current message's arg2 is positive. Otherwise it
 * reports an error built from the reply's code, message and extras, with the third argument false.
 */
package unnamed;

import android.os.Bundle;

import com.branoro.msmartsdk.access.common.transport.TransportCallback;
import com.branoro.msmartsdk.access.common.transport.TransportResponse;
import com.branoro.msmartsdk.access.local.response.SwitchAPToSTAResult;
import com.branoro.msmartsdk.business.internal.config.DeviceApConfigHelper;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;

/**
 * Switch ap to sta.
 */
public final class SwitchApToStaCallback extends TransportCallback<SwitchAPToSTAResult> {

    final DeviceApConfigHelper.RetryStepCallback helper;

    public SwitchApToStaCallback(final DeviceApConfigHelper.RetryStepCallback paramRetryStepCallback) {
        helper = paramRetryStepCallback;
    }

    @Override
    public final void onResponseSuccess(TransportResponse<SwitchAPToSTAResult> response) {
        LogUtils.i("Switch ap to sta success!");
        // The response body is not read; reaching onResponseSuccess is enough to advance the flow.
        DeviceApConfigHelper.getHandler(helper.outer).sendMessageDelayed(helper.outer
                .getStepMessage(10, DeviceApConfigHelper.getCurrentMessage(helper.outer).arg1 + 1, 0), 0L);
    }

    @Override
    public final void onResponseFailure(int errorCode, String errorMessage, Bundle extras) {
        // No error code is singled out here, unlike the Wi-Fi write callbacks.
        if (DeviceApConfigHelper.getCurrentMessage(helper.outer).arg2 > 0) {
            LogUtils.i("Switch ap to sta failed, retry :" + DeviceApConfigHelper.getCurrentMessage(helper.outer).arg2);
            DeviceApConfigHelper.retryCurrentStep(helper.outer);
        } else {
            LogUtils.i("Switch ap to sta failed");
            DeviceApConfigHelper.notifyFailure(helper.outer, new MSmartErrorMessage(errorCode, errorMessage, extras), false);
        }
    }
}
