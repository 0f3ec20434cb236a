/*
 * Handles the reply to writing a device ID in the non-retrying DeviceApConfigHelper flow. On
 * success, the ID returned in the reply is stored on the helper's device and logged. Step 8 is
 * then sent with the counter from the constructor's message plus one. Any failure is reported
 * straight away with the third argument false.
 */
package unnamed;

import android.os.Bundle;
import android.os.Message;

import com.branoro.msmartsdk.access.common.transport.TransportCallback;
import com.branoro.msmartsdk.access.common.transport.TransportResponse;
import com.branoro.msmartsdk.access.local.response.WriteDeviceIDResult;
import com.branoro.msmartsdk.business.internal.config.DeviceApConfigHelper;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;

/**
 * Write device id callback.
 */
public final class WriteDeviceIdCallback2 extends TransportCallback<WriteDeviceIDResult> {

    final Message message;

    final DeviceApConfigHelper.ConfigStepCallback helper;

    public WriteDeviceIdCallback2(final DeviceApConfigHelper.ConfigStepCallback paramStepCallback, Message paramMessage) {
        helper = paramStepCallback;
        message = paramMessage;
    }

    @Override
    public final void onResponseSuccess(TransportResponse<WriteDeviceIDResult> response) {
        // The ID is stored before logging and before step 8 is sent, so both the log and the next
        // step see the value from this reply.
        DeviceApConfigHelper.getDevice(helper.outer).setDeviceID(response.getResult().getDeviceID());
        LogUtils.i("Write device id success: " + DeviceApConfigHelper.getDevice(helper.outer).getDeviceID());
        DeviceApConfigHelper.getHandler(helper.outer).sendMessage(helper.outer.getStepMessage(8, message.arg1 + 1, 0));
    }

    @Override
    public final void onResponseFailure(int errorCode, String errorMessage, Bundle extras) {
        LogUtils.i("Write device id failed: " + errorMessage);
        // There is no retry or error-code exception here, unlike WriteWifiConfigCallback.
        DeviceApConfigHelper.notifyFailure(helper.outer,
                new MSmartErrorMessage(errorCode, errorMessage, extras), false);
    }
}
