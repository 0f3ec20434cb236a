/*
 * Runs an Elian smart-config that moves a gateway to a new Wi-Fi network. start() reports
 * STEP_CONFIG, begins the Elian broadcast, records the start time and queues two delayed messages
 * on a ConfigChangeHandler. It then starts a LAN device scan and reports STEP_FIND. The state is
 * private; code outside the class reaches it through the static accessors, which take the instance
 * explicitly. sendGatewayStatus posts a status query for a gateway and hands the reply to a
 * GatewayWifiChangeCallback bound to the given instance. stop() clears running and posts message 5
 * to the handler.
 */
package com.branoro.msmartsdk.b2blibs.viewmodel;

import android.content.Context;
import android.os.Handler;

import com.mediatek.elian.ElianManager;
import com.branoro.msmartsdk.access.ModelServerManager;
import com.branoro.msmartsdk.access.entity.Device;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.openapi.MSmartDeviceManager;
import com.branoro.msmartsdk.openapi.MSmartSDK;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ConfigChangeHandler;
import unnamed.GatewayWifiChangeCallback;

public class ElianConfigChange {

    private final int stepConfig = ConfigListener.STEP_CONFIG;
    private final int stepFind = ConfigListener.STEP_FIND;
    private final int stepActive = ConfigListener.STEP_AVTIVE;
    private final int msgStop = 0x5;
    private final int timeoutMs = 2 * 60 * 1000;
    private long startTime;

    private ElianManager elianManager = null;
    private ConfigListener listener;
    private MSmartDeviceManager deviceManager;

    private boolean running = false;
    private boolean searching = false;
    private Handler handler = new ConfigChangeHandler(this);
    private String gatewayId;

    /**
     * Each static accessor reads one private field of the instance passed in, which must be
     * non-null.
     */
    public static boolean isRunning(ElianConfigChange change) {
        return change.running;
    }

    public static boolean isSearching(ElianConfigChange change) {
        return change.searching;
    }

    public static String getGatewayId(ElianConfigChange change) {
        return change.gatewayId;
    }

    public static ConfigListener getListener(ElianConfigChange change) {
        return change.listener;
    }

    public static ElianManager getElianManager(ElianConfigChange change) {
        return change.elianManager;
    }

    public static Handler getHandler(ElianConfigChange change) {
        return change.handler;
    }

    /**
     * 初始化智能配网对象
     *
     * @param password 密码
     * @param gatewayId 网关ID
     * @param listener 配置监听器
     */
    public ElianConfigChange(Context context, String password, String gatewayId, ConfigListener listener) {
        // The password is set on the ElianManager before any start(), which sends it in the
        // broadcast.
        elianManager = new ElianManager(context);
        elianManager.setPassword(password);
        this.listener = listener;
        this.gatewayId = gatewayId;
        // The cast requires the "device_manager" entry to be an MSmartDeviceManager, or a
        // ClassCastException is thrown.
        deviceManager = (MSmartDeviceManager) MSmartSDK.getInstance().getSDKManager("device_manager");
    }

    /**
     * 停止配网
     */
    public void stop() {
        this.running = false;
        handler.sendEmptyMessage(msgStop);
    }


    public void start() {
        // The step is reported before running is set, so a listener that checks isRunning during
        // onStep still sees the previous value.
        listener.onStep(stepConfig);
        running = true;
        elianManager.initWifiInfo();
        elianManager.startElian();
        startTime = System.currentTimeMillis();
        // Message code 3, the same value as STEP_AVTIVE, fires 120000 ms after start unless stop
        // or the handler removes it first.
        handler.sendEmptyMessageDelayed(stepActive, timeoutMs);
        // Message code 1 fires after 2000 ms, giving the broadcast two seconds before the handler
        // acts.
        handler.sendEmptyMessageDelayed(stepConfig, 1000 * 2);
        deviceManager.startScanLanDevice();
        listener.onStep(stepFind);
        // searching is reset to false on every start, so a repeated start begins with no search in
        // progress.
        searching = false;

    }

    public interface ConfigListener {
        void onError(MSmartErrorMessage errorMessage);

        /**
         * oldGatewayId is the gateway id this object was built with.
         */
        void onSuccess(Device device, String oldGatewayId);

        void onStep(int step);

        int STEP_CONFIG = 0x1;
        int STEP_FIND = 0x2;
        int STEP_AVTIVE = 0x3;
    }


    public static void sendGatewayStatus(ElianConfigChange mEliamConfig, String gatewayId) {

        // Builds {"topic":"/gateway/get_status","msgid":<next
        // id>,"applianceid":gatewayId,"data":{}}.
        JSONObject jsonObject = new JSONObject();
        try {

            jsonObject.put("topic", "/gateway/get_status");
            // The message id comes from the shared GatewayVM instance.
            jsonObject.put("msgid", GatewayVM.getInstance().getMsgID());
            jsonObject.put("applianceid", gatewayId);
            jsonObject.put("data",new JSONObject());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtils.d("changeGateWayWifi:" + jsonObject.toString());

        // Posts to "b2bgateway/transport" with version "v2" on port 10050. The reply goes to a
        // callback that holds mEliamConfig, so the result can be tied back to that run.
        ModelServerManager.getInstanse().postHttpData(
                "iot.gateway.example",
                10050,
                "v2",
                "b2bgateway/transport",
                null, jsonObject.toString(), new GatewayWifiChangeCallback(mEliamConfig));

    }

    public void changeGatewayWifi() {
    }
}
