package unnamed;

import com.branoro.msmartsdk.access.local.DeviceChannel;
import com.branoro.msmartsdk.access.local.DeviceHeartbeat;
import com.branoro.msmartsdk.common.utils.LogUtils;

/**
 * A device that stops answering heartbeats is taken as gone: its channel is closed and its
 * listeners told.
 */
public final class HeartbeatListenerAdapter implements DeviceHeartbeat.DeviceHeartbeatListener {

    final DeviceChannel channel;

    public HeartbeatListenerAdapter(DeviceChannel channel) {
        this.channel = channel;
    }

    @Override
    public final void onHeartbeatFailed(String deviceID) {
        LogUtils.e("heartbeat failed: " + deviceID);
        DeviceChannel.notifyDisconnect(channel);
    }
}
