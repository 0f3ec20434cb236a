/*
 * Watches supplicant state broadcasts for a Wi-Fi connect task and turns a disconnect that carries
 * a supplicant error into a failure: code 4877 "Password wrong!" for error 1, and code 4875 for
 * any other error. Both branches tear down in the same way before notifying: they unregister the
 * task's state receiver, clear mRunning, cancel message 1 and unregister the task's Wi-Fi
 * listener, so no later event reaches the task.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.SupplicantState;

import com.branoro.msmartsdk.business.internal.config.task.ConnectWifiTask;
import com.branoro.msmartsdk.common.network.network.NetworkMonitor;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;

public final class WifiSupplicantStateReceiver extends BroadcastReceiver {
    final ConnectWifiTask task;

    public WifiSupplicantStateReceiver(ConnectWifiTask task) {
        this.task = task;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Ignores events once the task has stopped, for example after WifiConnectedListener has
        // already reported success.
        if (!this.task.mRunning) {
            return;
        }
        if (!"android.net.wifi.supplicant.STATE_CHANGE".equals(intent.getAction())) {
            return;
        }
        else {
            SupplicantState newState = (SupplicantState) intent.getParcelableExtra("newState");
            // A DISCONNECTED state without the supplicantError extra is ignored, as are all other
            // states, so only an explicit supplicant error fails the task.
            if ((SupplicantState.DISCONNECTED == newState) && intent.hasExtra("supplicantError")) {
                // Supplicant error 1 is an authentication failure
                if (1 == intent.getIntExtra("supplicantError", 0)) {
                    MSmartErrorMessage message = new MSmartErrorMessage();
                    message.setErrorCode(4877);
                    message.setErrorMessage("Password wrong!");
                    ConnectWifiTask.unregisterStateReceiver(this.task);
                    this.task.mRunning = false;
                    this.task.mMainHandler.removeMessages(1);
                    NetworkMonitor.getInstance().unRegisterWifiNetworkEventListener(ConnectWifiTask.getWifiListener(this.task));
                    this.task.notifyFailed(message);
                }
                else {
                    // Any other error value gives this generic failure, including the default 0
                    // that getIntExtra returns when the extra is not an int.
                    MSmartErrorMessage message = new MSmartErrorMessage();
                    message.setErrorCode(4875);
                    message.setErrorMessage("Connect wifi access point failed!");
                    ConnectWifiTask.unregisterStateReceiver(this.task);
                    this.task.mRunning = false;
                    this.task.mMainHandler.removeMessages(1);
                    NetworkMonitor.getInstance().unRegisterWifiNetworkEventListener(ConnectWifiTask.getWifiListener(this.task));
                    this.task.notifyFailed(message);
                }
            }
            else {
                return;
            }
        }
    }
}
