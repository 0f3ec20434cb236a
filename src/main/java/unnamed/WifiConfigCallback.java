/*
 * Handles the reply to writing Wi-Fi settings to the device in the non-retrying
 * DeviceApConfigHelper flow. Success queues step 9, with 2 as the third argument and the counter
 * from the message given at construction. Error codes 4612 and 4608 are treated like success and
 * also queue step 9. Any other code is reported at once with the third argument false, with no
 * retry.
 */
package unnamed;

import android.os.Bundle;
import android.os.Message;

import com.branoro.msmartsdk.access.common.transport.TransportCallback;
import com.branoro.msmartsdk.access.common.transport.TransportResponse;
import com.branoro.msmartsdk.access.local.response.WifiConfigResult;
import com.branoro.msmartsdk.business.internal.config.DeviceApConfigHelper;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;

/**
 * Wifi config callback.
 */
public final class WifiConfigCallback extends TransportCallback<WifiConfigResult> {

    final DeviceApConfigHelper.ConfigStepCallback helper;

    final Message message;

    public WifiConfigCallback(final DeviceApConfigHelper.ConfigStepCallback paramStepCallback, Message paramMessage) {
        helper = paramStepCallback;
        message = paramMessage;
    }

    @Override
    public final void onResponseSuccess(TransportResponse<WifiConfigResult> response) {
        LogUtils.i("Write wifi config success!");
        // The counter is the constructor's message arg1 plus one, not the helper's current message
        // as the retrying callbacks use.
        DeviceApConfigHelper.getHandler(helper.outer).sendMessageDelayed(
                helper.outer.getStepMessage(9, message.arg1 + 1, 2), 0);
    }

    @Override
    public final void onResponseFailure(int errorCode, String errorMessage, Bundle extras) {
        // The error code is logged before branching, so it appears in the log even when the flow
        // continues.
        LogUtils.i("Write wifi config error ! errCode:" + errorCode);
        if (errorCode == 4612 || errorCode == 4608) {
            DeviceApConfigHelper.getHandler(helper.outer).sendMessageDelayed(helper.outer.getStepMessage(
                    9, message.arg1 + 1, 2), 0);
        } else {
            DeviceApConfigHelper.notifyFailure(helper.outer,
                    new MSmartErrorMessage(errorCode, errorMessage, extras), false);
        }
    }
}
