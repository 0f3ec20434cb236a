/*
 * Accepts a LAN scan result only when its SSID equals the helper's OTA target SSID, ignoring case.
 */
package unnamed;

import com.branoro.msmartsdk.access.local.response.DeviceScanResult;
import com.branoro.msmartsdk.business.internal.config.OTAUpdateHelper;
import com.branoro.msmartsdk.business.internal.config.task.FindLanDeviceTask;

public final class OtaLanDeviceFilter implements FindLanDeviceTask.DeviceFilter {

    final OTAUpdateHelper helper;

    public OtaLanDeviceFilter(OTAUpdateHelper helper) {
        this.helper = helper;
    }

    @Override
    public final boolean accept(DeviceScanResult scanResult) {
        // A null result SSID throws a NullPointerException, while a null helper SSID simply does
        // not match.
        return scanResult.getDeviceSSID().equalsIgnoreCase(OTAUpdateHelper.getSsid(helper));
    }
}
