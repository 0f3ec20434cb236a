/*
 * Turns a router scan result into a new Device and passes it to
 * DeviceApConfigHelper.onFindDeviceResult instead of advancing a step itself. This callback builds
 * a fresh Device rather than filling in the helper's own device. Both success and failure report
 * with the third argument true, while WanDeviceCallback reports with false.
 */
package unnamed;

import com.branoro.msmartsdk.access.entity.Device;
import com.branoro.msmartsdk.access.local.response.DeviceScanResult;
import com.branoro.msmartsdk.business.internal.config.DeviceApConfigHelper;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.Util;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;

/**
 * Find router device callback.
 */
public final class FindRouterDeviceStepCallback implements MSmartDataCallback {

    final DeviceApConfigHelper.ConfigStepCallback helper;

    public FindRouterDeviceStepCallback(final DeviceApConfigHelper.ConfigStepCallback paramStepCallback) {
        helper = paramStepCallback;
    }

    @Override
    public final void onComplete(Object result) {
        DeviceScanResult scanResult = (DeviceScanResult) result;
        LogUtils.i("Find device in router success!");
        DeviceApConfigHelper.setScanResult(helper.outer, scanResult);
        Device device = new Device();
        device.setDeviceSN(scanResult.getDeviceSN());
        // Type and subtype are both hex text here. The subtype short is first split into bytes by
        // Util.shortToByte and then hex-encoded, unlike the decimal subtype DeviceInfoCallback
        // stores.
        device.setDeviceType(Util.byteToHexString(scanResult.getDeviceType()));
        device.setDeviceSubtype(Util.bytesToHexString(Util.shortToByte(scanResult.getDeviceSubType())));
        device.setDeviceID(scanResult.getDeviceID());
        DeviceApConfigHelper.onFindDeviceResult(helper.outer, true, true, device, null);
    }

    @Override
    public final void onError(MSmartErrorMessage error) {
        LogUtils.i("Find device in router failed!" + error.getErrorCode() + " " + error.getErrorMessage());
        // The device argument is null on failure, and the error is passed as received.
        DeviceApConfigHelper.onFindDeviceResult(helper.outer, false, true, null, error);
    }
}
