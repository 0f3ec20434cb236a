/*
 * Scan filter for the retrying DeviceApConfigHelper flow that accepts a device only when its SSID
 * matches the helper's device SSID, ignoring case.
 */
package unnamed;

import com.branoro.msmartsdk.access.local.response.DeviceScanResult;
import com.branoro.msmartsdk.business.internal.config.DeviceApConfigHelper;
import com.branoro.msmartsdk.business.internal.config.task.FindLanDeviceTask;

/**
 * Ssid device filter.
 */
public final class SsidDeviceFilter2 implements FindLanDeviceTask.DeviceFilter {

    final DeviceApConfigHelper.RetryStepCallback helper;

    public SsidDeviceFilter2(final DeviceApConfigHelper.RetryStepCallback paramRetryStepCallback) {
        helper = paramRetryStepCallback;
    }

    @Override
    public final boolean accept(DeviceScanResult deviceScanResult) {
        // The match is case-insensitive, so a scanned "AP_1" matches a stored "ap_1".
        return deviceScanResult.getDeviceSSID()
                .equalsIgnoreCase(DeviceApConfigHelper.getDeviceSsid(helper.outer));
    }
}
