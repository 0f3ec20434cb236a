/*
 * Handles the reply to a device basic-info request in the AP configuration flow run by
 * DeviceApConfigHelper. A successful reply fills in the helper's device type and subtype and
 * queues step 8. Error codes 4610 and 4611 also move on to step 8, leaving type and subtype
 * unchanged. Any other error retries the current step while the current message's arg2 is
 * positive, and otherwise reports the failure.
 */
package unnamed;

import android.os.Bundle;

import com.branoro.msmartsdk.access.common.transport.TransportCallback;
import com.branoro.msmartsdk.access.common.transport.TransportResponse;
import com.branoro.msmartsdk.access.local.response.GetA0InfoResult;
import com.branoro.msmartsdk.business.internal.config.DeviceApConfigHelper;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.Util;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;

/**
 * Get device info, set device subtype and type.
 */
public final class DeviceInfoCallback extends TransportCallback<GetA0InfoResult> {

    final DeviceApConfigHelper.RetryStepCallback helper;

    public DeviceInfoCallback(final DeviceApConfigHelper.RetryStepCallback paramRetryStepCallback) {
        helper = paramRetryStepCallback;
    }

    @Override
    public final void onResponseSuccess(TransportResponse<GetA0InfoResult> response) {
        // The type is stored as the hex text that Util.byteToHexString makes from its single byte.
        DeviceApConfigHelper.getDevice(helper.outer).setDeviceType(Util.byteToHexString(response.getResult().getDeviceType()));
        // The subtype is stored as the decimal text of the int that Util.shortToInt returns, so
        // the two fields are written in different number bases.
        DeviceApConfigHelper.getDevice(helper.outer).setDeviceSubtype(""
                + Util.shortToInt(response.getResult().getDeviceSubType()));
        LogUtils.i("Get device basic info success," + "deviceType: " + DeviceApConfigHelper.getDevice(helper.outer).getDeviceType()
                + "  subType: " + DeviceApConfigHelper.getDevice(helper.outer).getDeviceSubtype());
        // A zero delay still goes through the handler's queue, so step 8 runs after this callback
        // returns rather than inside it.
        DeviceApConfigHelper.getHandler(helper.outer).sendMessageDelayed(
                helper.outer.getStepMessage(8,
                        DeviceApConfigHelper.getCurrentMessage(helper.outer).arg1 + 1, 0), 0);
    }

    @Override
    public final void onResponseFailure(int errorCode, String errorMessage, Bundle extras) {
        if (errorCode == 4610 || errorCode == 4611) {
            DeviceApConfigHelper.getHandler(helper.outer).sendMessageDelayed(
                    helper.outer.getStepMessage(8, DeviceApConfigHelper.getCurrentMessage(helper.outer).arg1 + 1, 0), 0);
        } else {
            if (DeviceApConfigHelper.getCurrentMessage(helper.outer).arg2 > 0) {
                LogUtils.i("Get device basic info failed, retry :" + DeviceApConfigHelper.getCurrentMessage(helper.outer).arg2);
                DeviceApConfigHelper.retryCurrentStep(helper.outer);
            } else {
                LogUtils.i("Get device basic info failed!");
                DeviceApConfigHelper.notifyFailure(helper.outer,
                        new MSmartErrorMessage(errorCode, errorMessage, extras), false);
            }
        }
    }
}
