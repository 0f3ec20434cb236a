/*
 * A scan filter for FindLanDeviceTask that accepts a result only when its reported SSID equals the
 * helper's device SSID, ignoring case.
 */
package unnamed;

import com.branoro.msmartsdk.access.local.response.DeviceScanResult;
import com.branoro.msmartsdk.business.internal.config.DeviceApConfigHelper;
import com.branoro.msmartsdk.business.internal.config.task.FindLanDeviceTask;

/**
 * Accepts the device whose SSID matches the device ap SSID.
 *
 */
public final class SsidDeviceFilter implements FindLanDeviceTask.DeviceFilter {
    private final DeviceApConfigHelper.MainMessageCallback owner;

    public SsidDeviceFilter(DeviceApConfigHelper.MainMessageCallback owner) {
        this.owner = owner;
    }

    @Override
    public boolean accept(DeviceScanResult result) {
        String deviceSSID = result.getDeviceSSID();
        // A null SSID in the result throws here, while a null helper SSID simply makes
        // equalsIgnoreCase return false.
        return deviceSSID.equalsIgnoreCase(DeviceApConfigHelper.getDeviceSSID(owner.helper));
    }
}
