/*
 * Watches local Wi-Fi scan results for the gateway during ElianConfig provisioning, alongside the
 * server lookup in RandomIdCallback. The first bundle whose deviceType is "16" is copied into
 * config.device. It then sets config.found and posts message 2 so ElianConfigHandler stops and
 * reports the device.
 */
package unnamed;

import android.os.Bundle;

import com.branoro.msmartsdk.access.entity.Device;
import com.branoro.msmartsdk.b2blibs.viewmodel.ElianConfig;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.openapi.MSmartDeviceManager;

import java.util.List;

public final class WifiDeviceScanListener implements MSmartDeviceManager.DeviceScanListener {
    
    final ElianConfig config;

    public WifiDeviceScanListener(ElianConfig config) {
        this.config = config;
    }

    @Override
    public void onScanDeviceListUpdate(List<Bundle> list) {

        // Once either path has found the device, later scan updates are ignored.
        if (config.found) return;

        for (Bundle bundle : list) {
            String deviceType = bundle.getString("deviceType");
            if (deviceType.equals("16")) {
                LogUtils.i("find 16 device in wifi success");
                // The inner check stops after the first match within the same list, because found
                // is set to true below.
                if (!config.found) {
                    config.device = new Device();
                    config.device.setDeviceName(bundle.getString("deviceName"));
                    config.device.setDeviceSSID(bundle.getString("deviceSSID"));
                    config.device.setDeviceSN(bundle.getString("SN"));
                    config.device.setDeviceType(bundle.getString("deviceType"));
                    config.device.setDeviceSubtype(bundle.getString("deviceSubType"));
                    config.device.setDeviceID(bundle.getString("deviceID"));
                    LogUtils.i("initBroadcastDevice finish: " + config.device.toString());
                    config.found = true;
                    // found is set before message 2 is posted, so a server reply arriving
                    // afterwards does not overwrite config.device.
                    config.handler.sendEmptyMessage(2);
                }
            }
        }
    }
}
