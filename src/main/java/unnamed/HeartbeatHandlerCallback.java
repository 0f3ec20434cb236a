/*
 * Drives a DeviceHeartbeat from Handler messages. Message 4097 sets the pending flag and then
 * sends a heartbeat. A later 4099 reports failure through the heartbeat's listener only if that
 * flag is still set, so whatever clears the flag on a reply decides whether 4099 counts as a miss.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import com.branoro.msmartsdk.access.local.DeviceHeartbeat;

/**
 * Heartbeat timers: 4097 sends a heartbeat and marks it pending; 4099 (3 s after a send) fails
 * the heartbeat when nothing came back since.
 */
public final class HeartbeatHandlerCallback implements Handler.Callback {

    final DeviceHeartbeat heartbeat;

    public HeartbeatHandlerCallback(DeviceHeartbeat heartbeat) {
        this.heartbeat = heartbeat;
    }

    @Override
    public final boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 4097:
                // The flag is set before sending, so a reply that clears it right after the send
                // is not overwritten by a late set.
                DeviceHeartbeat.setHeartbeatPending(heartbeat, true);
                DeviceHeartbeat.sendHeartbeat(heartbeat);
                return true;
            case 4099:
                // A flag that is still set means nothing has cleared it since the last send.
                if (DeviceHeartbeat.isHeartbeatPending(heartbeat)) {
                    DeviceHeartbeat.DeviceHeartbeatListener listener = DeviceHeartbeat.getHeartbeatListener(heartbeat);
                    // With no listener registered, a missed heartbeat goes unreported, but the
                    // message still counts as handled.
                    if (listener != null) {
                        listener.onHeartbeatFailed(DeviceHeartbeat.getDeviceSN(heartbeat));
                    }
                }
                return true;
            // Other codes return false, so the Handler goes on to its own handleMessage.
            default:
                return false;
        }
    }
}
