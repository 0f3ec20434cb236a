/*
 * Scan filter that picks the target device either by SSID or by random code.
 * DeviceApConfigHelper.isMatchBySsid decides which each time a result is checked.
 */
package unnamed;

import com.branoro.msmartsdk.access.local.response.DeviceScanResult;
import com.branoro.msmartsdk.business.internal.config.DeviceApConfigHelper;
import com.branoro.msmartsdk.business.internal.config.task.FindLanDeviceTask;
import com.branoro.msmartsdk.common.utils.LogUtils;

/**
 * For ssid or random code filter, find ssid task.
 */
public final class SsidOrRandomCodeFilter implements FindLanDeviceTask.DeviceFilter {

    final DeviceApConfigHelper.ConfigStepCallback helper;

    public SsidOrRandomCodeFilter(final DeviceApConfigHelper.ConfigStepCallback paramStepCallback) {
        helper = paramStepCallback;
    }

    @Override
    public final boolean accept(DeviceScanResult deviceScanResult) {
        LogUtils.d("FindLanDeviceTask accept ssid:" + deviceScanResult.getDeviceSSID()
                + " random:" + deviceScanResult.getRandomCode());
        // Both comparisons use case-sensitive equals with the helper's value as the receiver,
        // unlike the other SSID filters. A scan result lacking the field therefore gets false from
        // equals instead of a match.
        return DeviceApConfigHelper.isMatchBySsid(helper.outer)
                ? DeviceApConfigHelper.getDeviceSsid(helper.outer).equals(deviceScanResult.getDeviceSSID())
                : DeviceApConfigHelper.getRandomCode(helper.outer).equals(deviceScanResult.getRandomCode());
    }
}
