/*
 * Keeps pooled device channels in step with LAN broadcast scan results. Each received result is
 * matched to a channel by serial number, and results with an unknown serial are ignored. A changed
 * device ID raises SDK event 4102 carrying the old and new IDs. The channel's IP and port are
 * refreshed only while it is not connected.
 */
package unnamed;

import android.os.Bundle;

import com.branoro.msmartsdk.access.local.DeviceBroadcastManager;
import com.branoro.msmartsdk.access.local.DeviceChannel;
import com.branoro.msmartsdk.access.local.response.DeviceScanResult;
import com.branoro.msmartsdk.business.internal.DevicePoolManager;
import com.branoro.msmartsdk.business.internal.MSmartEventCenter;
import com.branoro.msmartsdk.openapi.event.MSmartEvent;

public final class BroadcastScanListener implements DeviceBroadcastManager.DeviceBroadcastListener {
    private final DevicePoolManager poolManager;

    public BroadcastScanListener(DevicePoolManager poolManager) {
        this.poolManager = poolManager;
    }

    @Override
    public void onScanStart() {

    }

    @Override
    public void onReceiveDevice(DeviceScanResult result) {
        DeviceChannel deviceChannel = poolManager.getDeviceChannelBySN(result.getDeviceSN());
        if (deviceChannel != null) {
            // A result ID of "0" never raises the event, yet the channel's ID is still overwritten
            // with it just below.
            if (!(deviceChannel.getDeviceID().equals(result.getDeviceID())) && !result.getDeviceID().equals("0")) {
                Bundle bundle = new Bundle();
                bundle.putString("preDeviceId", deviceChannel.getDeviceID());
                bundle.putString("curDeviceId", result.getDeviceID());
                MSmartEventCenter.getInstance().dispatchSDKEvent(new MSmartEvent(4102, "DEVICEID UPDATE!OLD:" + deviceChannel.getDeviceID() + " NEW:" + result.getDeviceID(), bundle));
            }
            deviceChannel.setDeviceID(result.getDeviceID());
            if (!deviceChannel.isConnected()) {
                deviceChannel.updateIpAndPort(result.getDeviceIP(), result.getDevicePort());
            }
        }
    }

    @Override
    public void onScanComplete() {

    }
}
