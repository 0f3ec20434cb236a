/*
 * Scan filter that keeps a found device only when its reported SSID matches the SSID
 * DeviceConfiguredHelper holds for the target, ignoring case.
 */
package unnamed;

import com.branoro.msmartsdk.access.local.response.DeviceScanResult;
import com.branoro.msmartsdk.business.internal.config.DeviceConfiguredHelper;
import com.branoro.msmartsdk.business.internal.config.task.FindLanDeviceTask;

public final class ConfiguredSsidDeviceFilter implements FindLanDeviceTask.DeviceFilter {

    final DeviceConfiguredHelper.StepHandler helper;

    public ConfiguredSsidDeviceFilter(final DeviceConfiguredHelper.StepHandler paramStepHandler) {
        helper = paramStepHandler;
    }

    @Override
    public final boolean accept(DeviceScanResult deviceScanResult) {
        // equalsIgnoreCase returns false for a null argument, so no device passes while the helper
        // has no SSID.
        return deviceScanResult.getDeviceSSID().equalsIgnoreCase(DeviceConfiguredHelper.getDeviceSsid(helper.outer));
    }
}
