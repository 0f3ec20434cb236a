/*
 * Handles the result of looking for the configured device on the router's network in the retrying
 * DeviceApConfigHelper flow. When the device is found, its scan result is saved, and its name,
 * serial number and ID are copied onto the helper's device before step 14 is queued. A failure
 * retries the current step while the current message's arg2 is positive. Otherwise the error is
 * passed on with the third notifyFailure argument false.
 */
package unnamed;

import com.branoro.msmartsdk.access.common.Utils;
import com.branoro.msmartsdk.access.local.response.DeviceScanResult;
import com.branoro.msmartsdk.business.internal.config.DeviceApConfigHelper;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;

/**
 * Find device in router.
 */
public final class FindRouterDeviceCallback implements MSmartDataCallback {

    final DeviceApConfigHelper.RetryStepCallback helper;

    public FindRouterDeviceCallback(final DeviceApConfigHelper.RetryStepCallback paramRetryStepCallback) {
        helper = paramRetryStepCallback;
    }

    @Override
    public final void onComplete(Object result) {
        // The cast assumes the scan reports a DeviceScanResult; any other object throws
        // ClassCastException here.
        DeviceScanResult scanResult = (DeviceScanResult) result;
        LogUtils.i("Find device in router success!");
        DeviceApConfigHelper.setScanResult(helper.outer, scanResult);
        DeviceApConfigHelper.getDevice(helper.outer).setDeviceName(Utils.getDeviceName(scanResult));
        DeviceApConfigHelper.getDevice(helper.outer).setDeviceSN(scanResult.getDeviceSN());
        DeviceApConfigHelper.getDevice(helper.outer).setDeviceID(scanResult.getDeviceID());
        // The scan result and device fields are set before queuing, so step 14 sees them. Its
        // counter is the current arg1 plus one.
        DeviceApConfigHelper.getHandler(helper.outer).sendMessageDelayed(helper.outer.getStepMessage(14,
                DeviceApConfigHelper.getCurrentMessage(helper.outer).arg1 + 1, 0), 0);
    }

    @Override
    public final void onError(MSmartErrorMessage error) {
        if (DeviceApConfigHelper.getCurrentMessage(helper.outer).arg2 > 0) {
            LogUtils.i("Find device in router failed, retry :" + DeviceApConfigHelper.getCurrentMessage(helper.outer).arg2);
            DeviceApConfigHelper.retryCurrentStep(helper.outer);
        } else {
            LogUtils.i("Find device in router failed!");
            DeviceApConfigHelper.notifyFailure(helper.outer, error, false);
        }
    }
}
