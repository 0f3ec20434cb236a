/*
 * Connects the web layer to an MQTT broker and relays traffic both ways. connectMQTTService
 * derives the broker URI, client id, credentials and topics from the device name, product key and
 * secret through IotRule, then connects; on success it subscribes to the rule's get topic. The
 * callback ID of that connect call is stored and reused: publishMessage reports through it, and
 * MqttCallbackHandler sends connection loss and incoming messages to it, so connectMQTTService
 * must run before publishing. Events are told apart by calltype (osCallBack for local results,
 * serverCallBack for broker messages) and by usetype.
 */
package io.dcloud.plugin;

import android.content.Context;
import android.util.Log;

import com.cyvevio.client.utils.JSONObjectPack;
import com.cysatro.smartsocket.mqtt.Callback;
import com.cysatro.smartsocket.mqtt.IIotRule;
import com.cysatro.smartsocket.mqtt.IMqttAdmin;
import com.cysatro.smartsocket.mqtt.IotRule;
import com.cysatro.smartsocket.mqtt.MqttAdminFactory;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.StandardFeature;
import io.dcloud.common.util.JSUtil;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MQTTPGPlugin extends StandardFeature {
    /**
     * admin and rule are replaced together on each connect and read by publish, status and
     * disconnect.
     */
    private IMqttAdmin admin;
    private IIotRule rule;
    /**
     * Callback ID of the most recent connect call; publish results go here rather than to an ID of
     * their own.
     */
    private String mCallbackID;

    public void connectMQTTService(final IWebview pWebview, JSONArray array) {
        Context mContext = getDPluginContext();
        String callbackID = array.optString(0);
        mCallbackID = callbackID;
        String deviceName = array.optString(1);
        String productKey = array.optString(2);
        String deviceSecret = array.optString(3);
        // Each call creates a new admin and rule, replacing the previous ones. The earlier admin
        // is disconnected first.
        if (admin != null) {
            admin.disconnect();
        }
        admin = MqttAdminFactory.createMqttAdmin();
        rule = new IotRule(deviceName, productKey, deviceSecret);
        // The trailing handler receives broker events for this connection and keeps this call's
        // webview and callback ID.
        admin.connect(mContext, rule.getMqttUri(), rule.getMqttClientId(),
                rule.getMqttUsername(), rule.getMqttPassword(), new Callback<Void>() {
                    @Override
                    public void onSuccess(Void data) {
                        JSONObject jsonObject = new JSONObjectPack()
                                .putValue("status", 1)
                                .putValue("usetype", "connect")
                                .putValue("calltype", "osCallBack")
                                .getJSONObject();
                        // The final true keeps the callback registered, so the same ID can receive
                        // later publish results, connection loss and messages.
                        JSUtil.execCallback(pWebview, callbackID, jsonObject, JSUtil.OK, true);
                        // Subscribing waits for a successful connect; no listener is passed, so
                        // nothing here reports the subscribe outcome to the web side.
                        admin.subscribe(rule.getMqttGetTopic(), null);
                    }

                    @Override
                    public void onFailure(String errMsg) {
                        JSONObject jsonObject = new JSONObjectPack()
                                .putValue("status", 0)
                                .putValue("usetype", "connect")
                                .putValue("calltype", "osCallBack")
                                .getJSONObject();
                        JSUtil.execCallback(pWebview, callbackID, jsonObject, JSUtil.OK, true);
                    }
                }, new MqttCallbackHandler(pWebview, callbackID));
    }

    public void publishMessage(final IWebview pWebview, JSONArray array) {
        if (admin == null)
            return;
        // Unlike the other methods, index 0 holds the message content, not a callback ID.
        String content = array.optString(0);
        // mCallbackID is set at the start of connectMQTTService, so this check passes once connect
        // has been called, even if that connection failed.
        if (mCallbackID == null) {
            Log.d("MQTTPGPlugin", "请先执行connectMQTTService");
            return;
        }
        admin.publish(rule.getMqttUpdateTopic(), content, new Callback<Void>() {
            @Override
            public void onSuccess(Void data) {
                JSONObject jsonObject = new JSONObjectPack()
                        .putValue("status", 1)
                        .putValue("usetype", "publish ")
                        .putValue("calltype", "osCallBack")
                        .getJSONObject();
                JSUtil.execCallback(pWebview, mCallbackID, jsonObject, JSUtil.OK, true);
            }

            @Override
            public void onFailure(String errMsg) {
                JSONObject jsonObject = new JSONObjectPack()
                        .putValue("status", 0)
                        .putValue("usetype", "publish ")
                        .putValue("calltype", "osCallBack")
                        .getJSONObject();
                JSUtil.execCallback(pWebview, mCallbackID, jsonObject, JSUtil.OK, true);
            }
        });
    }

    public void getMQTTStatus(final IWebview pWebview, JSONArray array) {
        String callbackID = array.optString(0);
        // No admin means connect was never called; after disConnectMQTT the admin remains, and
        // isConnected decides the status.
        if (admin == null) {
            JSONObject jsonObject = new JSONObjectPack()
                    .putValue("status", "MQTTSessionStatusClosed")
                    .getJSONObject();
            JSUtil.execCallback(pWebview, callbackID, jsonObject, JSUtil.OK, false);
        } else {
            if (admin.isConnected()) {
                JSONObject jsonObject = new JSONObjectPack()
                        .putValue("status", "MQTTSessionStatusConnected")
                        .getJSONObject();
                JSUtil.execCallback(pWebview, callbackID, jsonObject, JSUtil.OK, false);
            } else {
                JSONObject jsonObject = new JSONObjectPack()
                        .putValue("status", "MQTTSessionStatusClosed")
                        .getJSONObject();
                JSUtil.execCallback(pWebview, callbackID, jsonObject, JSUtil.OK, false);
            }
        }
    }

    /**
     * The admin object is kept after disconnecting, and no callback is sent here.
     */
    public void disConnectMQTT(IWebview pWebview, JSONArray array) {
        if (admin != null) {
            admin.disconnect();
        }
    }

    private class MqttCallbackHandler implements MqttCallback {
        private final String TAG = getClass().getSimpleName();
        private IWebview pWebview;
        private String callbackID;

        public MqttCallbackHandler(IWebview pWebview, String callbackID) {
            this.pWebview = pWebview;
            this.callbackID = callbackID;
        }

        @Override
        public void connectionLost(Throwable throwable) {
            Log.d(TAG, "连接丢失");
            JSONObject jsonObject = new JSONObjectPack()
                    .putValue("status", 0)
                    .putValue("usetype", "connect")
                    .putValue("calltype", "osCallBack")
                    .getJSONObject();
            JSUtil.execCallback(pWebview, callbackID, jsonObject, JSUtil.OK, true);
        }

        @Override
        public void messageArrived(String title, MqttMessage message) throws Exception {
            Log.d(TAG, "接收消息：title = " + title + "，message = " + new String(message.getPayload()));
            JSONObject jsonObject;
            // The payload is sent as a nested JSON object when it parses, otherwise as the raw
            // string. For example, {"on":1} arrives as an object, while hello falls into the catch
            // and arrives as the text hello.
            try {
                jsonObject = new JSONObjectPack()
                        .putValue("calltype", "serverCallBack")
                        .putValue("data", new JSONObject(new String(message.getPayload())))
                        .getJSONObject();
            } catch (JSONException e) {
                jsonObject = new JSONObjectPack()
                        .putValue("calltype", "serverCallBack")
                        .putValue("data", new String(message.getPayload()))
                        .getJSONObject();
                e.printStackTrace();
            }
            JSUtil.execCallback(pWebview, callbackID, jsonObject, JSUtil.OK, true);
        }

        @Override
        public void deliveryComplete(IMqttDeliveryToken iMqttDeliveryToken) {
            try {
                // Delivery is only logged; publish results reach the web side through
                // publishMessage's own callback. getMessage can throw MqttException, hence the
                // catch.
                Log.d(TAG, "发送消息成功：message = " + new String(iMqttDeliveryToken.getMessage().getPayload()));
            } catch (MqttException e) {
                e.printStackTrace();
            }
        }
    }
}
