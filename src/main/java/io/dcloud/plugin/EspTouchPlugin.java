/*
 * Runs device Wi-Fi provisioning for the web layer through one EspAdmin held for the plugin's
 * lifetime. resetWifiWithMethod takes the callback ID, SSID and password, and reports once. On
 * success it sends the device's IP address, its BSSID as mac, and status 1; on failure it sends
 * only status 0. interruptTask cancels a provisioning run through the same admin and sends no
 * callback.
 */
package io.dcloud.plugin;

import android.util.Log;

import com.espressif.iot.esptouch.Callback;
import com.espressif.iot.esptouch.EspAdmin;
import com.espressif.iot.esptouch.IEsptouchResult;
import com.cyvevio.client.utils.JSONObjectPack;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.StandardFeature;
import io.dcloud.common.util.JSUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @Description: IOT设备配网接口
 */

public class EspTouchPlugin extends StandardFeature{

    /**
     * Held in a field so that interruptTask can cancel the run that resetWifiWithMethod started.
     */
    private EspAdmin admin = new EspAdmin();

    public void resetWifiWithMethod(final IWebview pWebview, JSONArray array) {
        final String callbackID = array.optString(0);
        String ssid = array.optString(1);
        String pwd = array.optString(2);
        admin.configWifi(getDPluginContext(), ssid, pwd, new Callback<IEsptouchResult>() {
            @Override
            public void onSuccess(IEsptouchResult data) {
                JSONObject jsonObject = new JSONObjectPack()
                        .putValue("ip", data.getInetAddress().getHostAddress())
                        .putValue("mac", data.getBssid())
                        .putValue("status", 1)
                        .getJSONObject();
                Log.e("configWifi", "ip = " + data.getInetAddress().getHostAddress());
                Log.e("configWifi", "mac = " + data.getBssid());
                JSUtil.execCallback(pWebview, callbackID, jsonObject, JSUtil.OK, false);
            }

            @Override
            public void onFailure(String errMsg) {
                JSONObject jsonObject = new JSONObjectPack()
                        .putValue("status", 0)
                        .getJSONObject();
                JSUtil.execCallback(pWebview, callbackID, jsonObject, JSUtil.OK, false);
            }
        });
    }

    public void interruptTask(IWebview pWebview, JSONArray array) {
        admin.cancelConfig();
    }
}
