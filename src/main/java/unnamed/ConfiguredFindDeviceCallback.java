/*
 * Receives the outcome of a router scan for the device that DeviceConfiguredHelper is configuring.
 * On success, the scan result is stored on the helper, the helper's device takes the scanned
 * serial number and ID, and step 2 is queued on the helper's handler. On failure, the error goes
 * straight to notifyFailure with no retry.
 */
package unnamed;

import com.branoro.msmartsdk.access.local.response.DeviceScanResult;
import com.branoro.msmartsdk.business.internal.config.DeviceConfiguredHelper;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;

public final class ConfiguredFindDeviceCallback implements MSmartDataCallback {

    final DeviceConfiguredHelper.StepHandler helper;

    public ConfiguredFindDeviceCallback(final DeviceConfiguredHelper.StepHandler paramStepHandler) {
        helper = paramStepHandler;
    }

    @Override
    public final void onComplete(Object result) {
        // The cast assumes the scan reports a DeviceScanResult; any other object would throw
        // ClassCastException.
        DeviceScanResult scanResult = (DeviceScanResult) result;
        LogUtils.i("Find device in router success!");
        DeviceConfiguredHelper.setScanResult(helper.outer, scanResult);
        DeviceConfiguredHelper.getDevice(helper.outer).setDeviceSN(scanResult.getDeviceSN());
        DeviceConfiguredHelper.getDevice(helper.outer).setDeviceID(scanResult.getDeviceID());
        // The next step's counter is the current message's arg1 plus one, and the third argument
        // is 0.
        DeviceConfiguredHelper.getHandler(helper.outer).sendMessageDelayed(helper.outer.getStepMessage(
                2, DeviceConfiguredHelper.getCurrentMessage(helper.outer).arg1 + 1, 0), 0);
    }

    @Override
    public final void onError(MSmartErrorMessage error) {
        LogUtils.i("Find device in router failed!");
        DeviceConfiguredHelper.notifyFailure(helper.outer, error);
    }
}
