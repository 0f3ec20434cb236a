/*
 * Watches Wi-Fi connection events for a connect task. When the connected network's SSID equals the
 * task's target SSID, it cancels pending message 1, unregisters the task's state receiver and
 * Wi-Fi listener, marks the task stopped and reports completion. Other networks and all disconnect
 * events are ignored.
 */
package unnamed;

import android.net.wifi.WifiInfo;

import com.branoro.msmartsdk.business.internal.config.task.ConnectWifiTask;
import com.branoro.msmartsdk.common.network.network.NetworkMonitor;
import com.branoro.msmartsdk.common.network.network.WifiNetworkEventListener;

public final class WifiConnectedListener implements WifiNetworkEventListener {
    final ConnectWifiTask task;

    public WifiConnectedListener(ConnectWifiTask task) {
        this.task = task;
    }

    @Override
    public final void onWifiConnected(WifiInfo info) {
        if (info == null) {
            return;
        }
        else {
            String ssid = info.getSSID();
            // An exact string match, so the stored SSID must have the same form as the one
            // WifiInfo reports, including any surrounding quotes.
            if (ConnectWifiTask.getSsid(this.task).equals(ssid)) {
                this.task.mMainHandler.removeMessages(1);
                ConnectWifiTask.unregisterStateReceiver(this.task);
                // Cleared before notifyComplete so that receivers checking mRunning ignore any
                // later events.
                this.task.mRunning = false;
                NetworkMonitor.getInstance().unRegisterWifiNetworkEventListener(ConnectWifiTask.getWifiListener(this.task));
                this.task.notifyComplete();
            }
        }
    }

    @Override
    public final void onWifiDisconnected(WifiInfo info) {
    }
}
