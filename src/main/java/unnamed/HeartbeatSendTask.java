package unnamed;

import com.branoro.msmartsdk.access.local.DeviceHeartbeat;

/**
 * Writes one heartbeat datagram to the device socket on a pool thread.
 */
public final class HeartbeatSendTask implements Runnable {

    final DeviceHeartbeat heartbeat;
    final byte[] data;

    public HeartbeatSendTask(DeviceHeartbeat heartbeat, byte[] data) {
        this.heartbeat = heartbeat;
        this.data = data;
    }

    @Override
    public final void run() {
        DeviceHeartbeat.getSocket(heartbeat).sendData(data);
    }
}
