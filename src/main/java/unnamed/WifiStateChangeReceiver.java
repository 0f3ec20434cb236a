/*
 * Waits for Wi-Fi to be switched on for an enable task. When a WIFI_STATE_CHANGED broadcast
 * reports WIFI_STATE_ENABLED while the task runs, it cancels message 1, marks the task stopped and
 * reports completion.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import com.branoro.msmartsdk.business.internal.config.task.EnableWifiTask;

public final class WifiStateChangeReceiver extends BroadcastReceiver {
    final EnableWifiTask task;

    public WifiStateChangeReceiver(EnableWifiTask task) {
        this.task = task;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (!this.task.mRunning) {
            return;
        }
        else if (!"android.net.wifi.WIFI_STATE_CHANGED".equals(intent.getAction())) {
            return;
        }
        else if (WifiManager.WIFI_STATE_ENABLED == intent.getIntExtra("wifi_state", -1)) {
            this.task.mMainHandler.removeMessages(1);
            // Clearing mRunning makes later broadcasts return at the first check, so completion is
            // reported only once.
            this.task.mRunning = false;
            this.task.notifyComplete();
        }
    }
}
