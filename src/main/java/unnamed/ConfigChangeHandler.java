/*
 * Handles the numbered messages that drive a gateway Wi-Fi change held in an ElianConfigChange.
 * Message 1 asks for gateway status, 3 ends the flow with a timeout error, and 5 stops Elian and
 * drops every pending message. GatewayWifiChangeCallback posts 1 to retry after a failure and 5
 * after a success.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import com.branoro.msmartsdk.b2blibs.viewmodel.ElianConfigChange;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;

public final class ConfigChangeHandler extends Handler {
    
    final ElianConfigChange change;

    public ConfigChangeHandler(ElianConfigChange change) {
        this.change = change;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 1: // find device
                LogUtils.d("MSG_FIND_DEVICE");
                // The status request is only sent while the change is running and not searching;
                // otherwise the message is dropped and no retry is scheduled from here.
                if (ElianConfigChange.isRunning(change) && !ElianConfigChange.isSearching(change)) {
                    ElianConfigChange.sendGatewayStatus(change, ElianConfigChange.getGatewayId(change));
                }
                break;
            case 3: // time out
                LogUtils.d("MSG_TIME_OUT");
                // The change is stopped first, then TIME_OUT with code -1 goes to the listener.
                change.stop();
                ElianConfigChange.getListener(change).onError(new MSmartErrorMessage(-1, "TIME_OUT", null));
                break;

            case 5: // stop config
                LogUtils.d("MSG_STOP_CONFIG");
                ElianConfigChange.getElianManager(change).stopElian();
                // A null token removes every pending message and callback, so a queued retry (1)
                // or timeout (3) cannot fire after the stop.
                ElianConfigChange.getHandler(change).removeCallbacksAndMessages(null);
                break;
            default:
                break;
        }
    }
    
}
