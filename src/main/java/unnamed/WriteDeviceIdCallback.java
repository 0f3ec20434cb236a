/*
 * Handles the reply to writing the device ID during configuration. On success, the returned ID is
 * stored on both the helper's device and its channel, converted from hex to decimal when it is 12
 * characters long, and step 7 is queued. Error 4610 requeues step 5 with arg1 unchanged and a
 * retry value of 2. Any other error reruns the step while arg2 is positive, and otherwise is
 * reported with its code, message and extras.
 */
package unnamed;

import android.os.Bundle;
import android.os.Message;

import com.branoro.msmartsdk.access.common.transport.TransportCallback;
import com.branoro.msmartsdk.access.common.transport.TransportResponse;
import com.branoro.msmartsdk.access.local.response.WriteDeviceIDResult;
import com.branoro.msmartsdk.business.internal.config.DeviceApConfigHelper;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.Util;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;

/**
 * @desc 写入设备ID回调
 **/
public final class WriteDeviceIdCallback extends TransportCallback<WriteDeviceIDResult> {
    private final DeviceApConfigHelper.RetryStepCallback owner;

    public WriteDeviceIdCallback(DeviceApConfigHelper.RetryStepCallback retryStepCallback) {
        owner = retryStepCallback;
    }

    @Override
    public void onResponseSuccess(TransportResponse<WriteDeviceIDResult> response) {
        String deviceID = response.getResult().getDeviceID();
        // Only a 12-character ID is treated as hex. An ID of any other length is stored exactly as
        // returned.
        if (deviceID.length() == 12) {
            deviceID = Util.hexToDecString(deviceID);
        }
        DeviceApConfigHelper.getDevice(owner.helper).setDeviceID(deviceID);
        DeviceApConfigHelper.getDeviceChannel(owner.helper).setDeviceID(deviceID);
        // The log shows the raw ID next to the stored one; the two differ only for 12-character
        // IDs.
        LogUtils.i("Write device id success: " + response.getResult().getDeviceID() + " => " + DeviceApConfigHelper.getDevice(owner.helper).getDeviceID());
        Message msg = DeviceApConfigHelper.getCurrentStepMessage(owner.helper);
        int step = 7;
        int delay = msg.arg1;
        int retry = 5;
        DeviceApConfigHelper.getHandler(owner.helper).sendMessageDelayed(owner.helper.getStepMessage(step, delay + 1, retry), 0);
    }

    @Override
    public void onResponseFailure(int errorCode, String errorMessage, Bundle extras) {
        if (errorCode == 4610) {
            Message msg = DeviceApConfigHelper.getCurrentStepMessage(owner.helper);
            int step = 5;
            int delay = msg.arg1;
            int retry = 2;
            // 4610 matches the code TransportTask gives a TimeoutException. Here arg1 is passed on
            // without the plus one that every forward step adds, and the retry value is set to 2
            // instead of going through retryStep.
            DeviceApConfigHelper.getHandler(owner.helper).sendMessageDelayed(owner.helper.getStepMessage(step, delay, retry), 0);
        } else {
            Message msg = DeviceApConfigHelper.getCurrentStepMessage(owner.helper);
            int retry = msg.arg2;
            if (retry > 0) {
                LogUtils.i("Write device failed, retry :" + retry);
                DeviceApConfigHelper.retryStep(owner.helper);
            } else {
                LogUtils.i("Write device id failed: " + errorMessage);
                DeviceApConfigHelper.notifyError(owner.helper, new MSmartErrorMessage(errorCode, errorMessage, extras), false);
            }
        }
    }
}
