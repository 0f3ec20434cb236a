/*
 * Mirrors LAN channel connection changes into the stored device record and the SDK event stream.
 * On connect and on disconnect, the device is looked up in the database by the channel's serial
 * number. If it is found, its LAN online flag is set or cleared, event 4103 or 4104 is dispatched
 * with a Bundle describing the device, and the record is written back. A disconnect also clears
 * the pool manager's report time for that device ID. A failed connect is only logged, and a
 * channel whose serial has no stored record produces no event.
 */
package unnamed;

import android.os.Bundle;

import com.branoro.msmartsdk.access.dao.DBManager;
import com.branoro.msmartsdk.access.entity.Device;
import com.branoro.msmartsdk.access.local.DeviceChannel;
import com.branoro.msmartsdk.business.internal.DevicePoolManager;
import com.branoro.msmartsdk.business.internal.MSmartEventCenter;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.openapi.event.MSmartEvent;

public final class LanDeviceConnectionListener implements DeviceChannel.LanDeviceChannelListener {

    private final DevicePoolManager poolManager;

    public LanDeviceConnectionListener(DevicePoolManager poolManager) {
        this.poolManager = poolManager;
    }

    @Override
    public void onConnected(DeviceChannel channel) {
        LogUtils.i("Device onConnected: " + channel.getDeviceID() + "  sn:" + channel.getDeviceSN() + "  ip: " + channel.getDeviceIP());
        Device device = DBManager.getInstance().getDeviceDao().query(channel.getDeviceSN());

        if (device != null) {
            poolManager.getDeviceChannelBySNAndID(device);
            device.setLanOnline(true);
            Bundle extras = new Bundle();
            extras.putString("deviceID", device.getDeviceID());
            extras.putString("deviceName", device.getDeviceName());
            extras.putString("deviceType", device.getDeviceType());
            extras.putString("deviceSubType", device.getDeviceSubtype());
            extras.putString("SN", device.getDeviceSN());
            extras.putString("deviceSSID", device.getDeviceSSID());
            // isAdded and isActivated are true for every event sent from this listener.
            extras.putBoolean("isAdded", true);
            // isOnline is computed after the LAN flag is set, so on connect it reflects the flag
            // just set to true. On disconnect it depends on the WAN flag alone.
            extras.putBoolean("isOnline", (device.isLanOnline() || device.isWanOnline()));
            extras.putBoolean("isActivated", true);
            MSmartEventCenter.getInstance().dispatchSDKEvent(new MSmartEvent(4103, null, extras));
            // The database update comes after the event is dispatched, so a listener may read the
            // record before the new LAN flag is stored.
            DBManager.getInstance().getDeviceDao().update(device);
        }

    }

    @Override
    public void onConnectFailed(DeviceChannel channel, int errorCode) {
        LogUtils.i("Device onConnectFailed: " + channel.getDeviceID() + "  sn:" + channel.getDeviceSN() + "  errorCode: " + errorCode);
    }

    @Override
    public void onDisconnected(DeviceChannel channel) {
        LogUtils.i("Device onDisconnected: " + channel.getDeviceID() + "  sn:" + channel.getDeviceSN() + "  ip: " + channel.getDeviceIP());
        Device device = DBManager.getInstance().getDeviceDao().query(channel.getDeviceSN());

        if (device != null) {
            device.setLanOnline(false);
            Bundle extras = new Bundle();
            extras.putString("deviceID", device.getDeviceID());
            extras.putString("deviceName", device.getDeviceName());
            extras.putString("deviceType", device.getDeviceType());
            extras.putString("deviceSubType", device.getDeviceSubtype());
            extras.putString("SN", device.getDeviceSN());
            extras.putString("deviceSSID", device.getDeviceSSID());
            extras.putBoolean("isAdded", true);
            extras.putBoolean("isOnline", (device.isLanOnline() || device.isWanOnline()));
            extras.putBoolean("isActivated", true);
            MSmartEventCenter.getInstance().dispatchSDKEvent(new MSmartEvent(4104, null, extras));

            LogUtils.d("DevicePoolManager", "onDisconnected deviceSSID:" + device.getDeviceSSID());
            DBManager.getInstance().getDeviceDao().update(device);
            DevicePoolManager.clearReportTimeFor(poolManager, device.getDeviceID());

        }
    }
}
