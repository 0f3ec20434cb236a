/*
 * Forwards each non-null datagram received on a LAN device channel to
 * DevicePoolManager.handleDatagram for the pool manager given at construction. The channel
 * argument is not consulted, and null datagrams are dropped.
 */
package unnamed;

import com.branoro.msmartsdk.access.common.WifiDatagram;
import com.branoro.msmartsdk.access.local.DeviceChannel;
import com.branoro.msmartsdk.business.internal.DevicePoolManager;

public final class LanDatagramReceiver implements DeviceChannel.LanDeviceChannelDataReceiver {
    private final DevicePoolManager poolManager;

    public LanDatagramReceiver(DevicePoolManager poolManager) {
        this.poolManager = poolManager;
    }

    @Override
    public void onReceiveData(DeviceChannel channel, WifiDatagram datagram) {
        if (datagram != null) {
            DevicePoolManager.handleDatagram(poolManager, datagram);
        }
    }
}
