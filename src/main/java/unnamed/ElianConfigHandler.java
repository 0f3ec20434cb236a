/*
 * Drives gateway provisioning for an ElianConfig through numbered messages and shares the config
 * fields with RandomIdCallback and WifiDeviceScanListener. Message 1 posts the Elian random code
 * to the server, and RandomIdCallback posts 1 again every 2 seconds until a serial comes back.
 * That callback or the Wi-Fi scan listener then posts 2, which stops the config and reports
 * config.device. Message 3 reports a timeout, and 5 stops scanning, Elian and the scan listener
 * and clears the queue.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import com.branoro.msmartsdk.access.ModelServerManager;
import com.branoro.msmartsdk.access.local.DeviceBroadcastManager;
import com.branoro.msmartsdk.b2blibs.viewmodel.ElianConfig;
import com.branoro.msmartsdk.b2blibs.viewmodel.GatewayVM;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;

import org.json.JSONException;
import org.json.JSONObject;

public final class ElianConfigHandler extends Handler {

    final ElianConfig config;

    public ElianConfigHandler(ElianConfig config) {
        this.config = config;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 1: // find device
                LogUtils.d("MSG_FIND_DEVICE");
                // Polling only happens while configuring and not paused; otherwise the message is
                // dropped and nothing re-posts it.
                if (config.configuring && !config.paused) {
                    // ask the server which appliance registered with our random code
                    JSONObject object = new JSONObject();
                    try {
                        JSONObject data = new JSONObject();
                        // If a put throws, the exception is printed and whatever was already added
                        // is still sent.
                        object.put("msgid", GatewayVM.getInstance().getMsgID());
                        data.put("randomCode", config.elianManager.getRandomString());
                        object.put("data", data);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String body = object.toString();
                    ModelServerManager.getInstanse()
                            .postHttpData("iot4.gateway.example", 10050, "v2/b2bgateway", "appliance/rand/getid", null, body,
                            new RandomIdCallback(config));
                }
                break;
            case 2: // device activated
                LogUtils.d("MSG_ACTIVE_DEVICE");
                // config.device was filled by whichever of RandomIdCallback or
                // WifiDeviceScanListener set found first.
                config.stop();
                config.listener.onSuccess(config.device);
                break;
            case 3: // time out
                LogUtils.d("MSG_TIME_OUT");
                config.stop();
                config.listener.onError(new MSmartErrorMessage(-1, "TIME_OUT", null));
                break;

            case 5: // stop config
                LogUtils.d("MSG_STOP_CONFIG");
                DeviceBroadcastManager.getInstance().stopScanDevice();
                config.elianManager.stopElian();
                if (null != config.scanListener) {
                    LogUtils.i("unRegisterScanDeviceListener");
                    config.deviceManager.removeDeviceScanListener(config.scanListener);
                }
                // Removes every pending message, so queued polls and the timeout cannot fire after
                // the stop.
                config.handler.removeCallbacksAndMessages(null);
                break;
            default:
                break;
        }
    }

}
