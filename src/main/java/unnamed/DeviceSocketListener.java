package unnamed;

import com.branoro.msmartsdk.access.local.DeviceChannel;
import com.branoro.msmartsdk.access.local.DeviceSocket;

/**
 * Passes what a device socket reads to its channel, and its disconnection on.
 */
public final class DeviceSocketListener implements DeviceSocket.DeviceChannelDataListener {

    final DeviceChannel channel;

    public DeviceSocketListener(DeviceChannel channel) {
        this.channel = channel;
    }

    @Override
    public final void onDisconnected(DeviceSocket socket) {
        DeviceChannel.notifyDisconnect(channel);
    }

    @Override
    public final void onReceiveData(DeviceSocket socket, byte[] data) {
        channel.notifyDataReceive(data);
    }
}
