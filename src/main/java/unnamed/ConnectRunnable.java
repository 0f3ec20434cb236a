package unnamed;

import com.branoro.msmartsdk.access.local.DeviceChannel;

/**
 * Connects a device channel's current socket off the caller's thread.
 */
public final class ConnectRunnable implements Runnable {

    final DeviceChannel channel;

    public ConnectRunnable(DeviceChannel channel) {
        this.channel = channel;
    }

    @Override
    public final void run() {
        DeviceChannel.connect(channel, DeviceChannel.getSocket(channel));
    }
}
