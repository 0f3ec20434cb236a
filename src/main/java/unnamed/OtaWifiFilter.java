/*
 * Accepts a Wi-Fi scan result whose SSID equals the helper's OTA target SSID, ignoring case.
 */
package unnamed;

import android.net.wifi.ScanResult;

import com.branoro.msmartsdk.business.internal.config.OTAUpdateHelper;
import com.branoro.msmartsdk.business.internal.config.task.ScanWifiTask;

public final class OtaWifiFilter implements ScanWifiTask.WifiFilter {

    final OTAUpdateHelper helper;

    public OtaWifiFilter(OTAUpdateHelper helper) {
        this.helper = helper;
    }

    @Override
    public final boolean accept(ScanResult scanResult) {
        // Here the helper's SSID is the receiver, so a null target throws, while a null scan SSID
        // does not match.
        return OTAUpdateHelper.getSsid(helper).equalsIgnoreCase(scanResult.SSID);
    }
}
