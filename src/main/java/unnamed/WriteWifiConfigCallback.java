/*
 * Handles the reply to writing Wi-Fi settings in the retrying DeviceApConfigHelper flow. Success
 * and error codes 4612 and 4608 all queue step 9 with 2 as the third argument. Other errors retry
 * the current step while the current message's arg2 is positive, and otherwise report the failure
 * with the third argument false.
 */
package unnamed;

import android.os.Bundle;
import android.os.Message;

import com.branoro.msmartsdk.access.common.transport.TransportCallback;
import com.branoro.msmartsdk.access.common.transport.TransportResponse;
import com.branoro.msmartsdk.access.local.response.WriteWifiCfgResult;
import com.branoro.msmartsdk.business.internal.config.DeviceApConfigHelper;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;

/**
 * Write wifi config.
 */
public final class WriteWifiConfigCallback extends TransportCallback<WriteWifiCfgResult> {
    final Message message;

    final DeviceApConfigHelper.RetryStepCallback helper;

    public WriteWifiConfigCallback(final DeviceApConfigHelper.RetryStepCallback paramRetryStepCallback, Message paramMessage) {
        helper = paramRetryStepCallback;
        message = paramMessage;
    }

    @Override
    public final void onResponseSuccess(TransportResponse<WriteWifiCfgResult> response) {
        LogUtils.i("Write wifi config success!");
        // The success path takes its counter from the helper's current message. The 4612/4608 path
        // takes it from the message given at construction. The two give the same step only while
        // that message is still the current one.
        DeviceApConfigHelper.getHandler(helper.outer).sendMessageDelayed(helper.outer.getStepMessage(9,
                DeviceApConfigHelper.getCurrentMessage(helper.outer).arg1 + 1, 2), 0L);
    }

    @Override
    public final void onResponseFailure(int errorCode, String errorMessage, Bundle extras) {
        if ((errorCode == 4612) || (errorCode == 4608)) {
            DeviceApConfigHelper.getHandler(helper.outer).sendMessageDelayed(helper.outer.getStepMessage(
                    9, message.arg1 + 1,
                    2), 0L);
        } else {
            // Checked only for codes other than 4612 and 4608, which skip the retry count
            // entirely.
            if (DeviceApConfigHelper.getCurrentMessage(helper.outer).arg2 > 0) {
                LogUtils.i("Write wifi config failed, retry :" + DeviceApConfigHelper.getCurrentMessage(helper.outer).arg2);
                DeviceApConfigHelper.retryCurrentStep(helper.outer);
            } else {
                LogUtils.i("Write wifi config failed!");
                DeviceApConfigHelper.notifyFailure(helper.outer, new MSmartErrorMessage(errorCode, errorMessage, extras), false);
            }
        }
    }
}
