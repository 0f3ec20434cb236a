/*
 * Keeps one device identity's connection to the device gateway. open resolves the gateway address,
 * connects a DeviceChannel with this session as its event listener and logs in; close logs out and
 * closes the channel. The public device and authorization calls run on TaskExecutor and report an
 * ErrorCode to their ResultCallback. A session that was never opened borrows the channel of the
 * SDK's session for its product key. Events the owning SmartSdk does not take go to the
 * SmartCallback, and read, operate and pair get their answer on this session's own channel.
 */
package com.galdarix.uhome.smart.core;

import com.galdarix.library.common.log.Logger;
import com.galdarix.library.common.thread.TaskExecutor;
import com.galdarix.uhome.base.core.ErrorCode;
import com.galdarix.uhome.base.core.ResultCallback;
import com.galdarix.uhome.control.base.service.DeviceChannel;
import com.galdarix.uhome.smart.core.callback.SmartCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

/**
 * The phone acting as one device (product key, device id) towards the device gateway at
 * gatewayUrl, in the name of a user (access token, user id). Requests go as JSON lines
 * (DeviceChannel): smartLogin, smartAddDevices, smartRemoveDevices, smartAuthorize, smartRevoke,
 * smartLogout, each answered with "ret" (0 = done). The gateway's requests come as events
 * ("read", "operate", "pair", "writeBytes", "writeInt", "writeCode"); the answers to read,
 * operate and pair go back as "readRsp", "operateRsp" and "pairRsp" with the request's sn.
 */
public class SmartSession implements DeviceChannel.EventListener {

    /**
     * Seconds to wait for the gateway's reply to the login and to every call; logout waits only 2.
     */
    private static final int TIMEOUT_SECONDS = 10;

    private final String productKey;
    private final String deviceId;
    private final String accessToken;
    private final String baseUrl;
    private final String userId;

    private SmartCallback smartCallback;

    private DeviceChannel channel;

    /**
     * Set by open. A non-null value marks this session as opened, lets the SDK see events first
     * and tells it when the link closes.
     */
    private SmartSdk owner;

    public SmartSession(String productKey, String deviceId, String accessToken, String baseUrl, String userId) {
        this.productKey = productKey;
        this.deviceId = deviceId;
        this.accessToken = accessToken;
        this.baseUrl = baseUrl;
        this.userId = userId;
    }

    public String getProductKey() { return productKey; }
    public String getDeviceId() { return deviceId; }
    public String getAccessToken() { return accessToken; }
    public String getBaseUrl() { return baseUrl; }
    public String getUserId() { return userId; }

    public void setSmartCallback(SmartCallback smartCallback) {
        this.smartCallback = smartCallback;
    }

    /** Connects to the gateway and logs the device in; blocking. */
    ErrorCode open(SmartSdk sdk) {
        // The owner is set before anything can fail, so even a session whose open failed counts as
        // opened in liveChannel and onEvent.
        owner = sdk;
        try {
            String address = baseUrl.contains("://") ? baseUrl : "tcp://" + baseUrl;
            URI uri = new URI(address);
            if (uri.getHost() == null || uri.getPort() < 0) {
                return ErrorCode.ERR_USDK_INVALID_PARAM;
            }
            channel = new DeviceChannel(uri.getHost(), uri.getPort(), this);
            channel.open(5000);
            return result(channel.request(command("smartLogin").put("token", accessToken).put("userId", userId), TIMEOUT_SECONDS));
        } catch (SocketTimeoutException e) {
            return ErrorCode.ERR_USDK_TIMEOUT;
        } catch (IOException e) {
            Logger.error("smart session %s: %s", productKey, e.toString());
            return ErrorCode.ERR_USDK_SEND_DATA_TO_SERVER;
        } catch (Exception e) {
            return ErrorCode.ERR_USDK_INVALID_PARAM;
        }
    }

    void close() {
        if (channel != null) {
            try {
                // Any failure of the logout is ignored, so the channel is closed regardless.
                channel.request(command("smartLogout"), 2);
            } catch (IOException | JSONException ignored) {
            }
            channel.close();
        }
    }

    public void addDevices(ArrayList<SmartEntity> devices, ResultCallback callback) {
        call("smartAddDevices", "devices", toArray(devices), callback);
    }

    public void removeDevices(ArrayList<SmartEntity> devices, ResultCallback callback) {
        call("smartRemoveDevices", "devices", toArray(devices), callback);
    }

    public void authorize(final String url, final String id, final ResultCallback callback) {
        call("smartAuthorize", "url", url, "id", id, callback);
    }

    public void revokeAuthorization(String id, ResultCallback callback) {
        call("smartRevoke", "id", id, callback);
    }

    private void call(final String cmd, final Object... keysValuesAndCallback) {
        // The callback is always the last argument, and everything before it is key, value pairs.
        final ResultCallback callback = (ResultCallback) keysValuesAndCallback[keysValuesAndCallback.length - 1];
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                ErrorCode ret;
                DeviceChannel channel = liveChannel();
                if (channel == null || !channel.isOpen()) {
                    ret = ErrorCode.ERR_USDK_UNSTARTED;
                } else {
                    try {
                        JSONObject request = command(cmd);
                        // The test i + 1 < length stops before the trailing callback. authorize
                        // passes five arguments, so i takes 0 and 2 and puts url and id; then 4 +
                        // 1 < 5 is false and the loop ends.
                        for (int i = 0; i + 1 < keysValuesAndCallback.length; i += 2) {
                            request.put((String) keysValuesAndCallback[i], keysValuesAndCallback[i + 1]);
                        }
                        ret = result(channel.request(request, TIMEOUT_SECONDS));
                    } catch (SocketTimeoutException e) {
                        ret = ErrorCode.ERR_USDK_TIMEOUT;
                    } catch (IOException e) {
                        ret = ErrorCode.ERR_USDK_SEND_DATA_TO_SERVER;
                    } catch (JSONException e) {
                        ret = ErrorCode.ERR_USDK_INVALID_PARAM;
                    }
                }
                // The result is delivered on the executor's thread, ERR_USDK_UNSTARTED included.
                if (callback != null) {
                    callback.onResult(ret);
                }
            }
        });
    }

    /**
     * The SDK opens a session of its own for a client's product key (SmartDeviceManager.addSession),
     * so the calls of a session that was never opened go through that one.
     */
    private DeviceChannel liveChannel() {
        // If the SDK has no session for the product key either, the call reports
        // ERR_USDK_UNSTARTED.
        SmartSession live = owner != null ? this : SmartSdk.getInstance().getSession(productKey);
        return live == null ? null : live.channel;
    }

    private JSONObject command(String cmd) throws JSONException {
        // Every request carries the command plus this session's product key and device id; callers
        // add their own keys on top.
        return new JSONObject().put("cmd", cmd).put("productKey", productKey).put("devId", deviceId);
    }

    private static ErrorCode result(JSONObject reply) {
        // A reply without a numeric ret maps to ERR_INTERNAL's id, and an id that matches no
        // ErrorCode also ends as ERR_INTERNAL. For example, {"ret":0} yields the ErrorCode whose
        // id is 0.
        int ret = reply.optInt("ret", ErrorCode.ERR_INTERNAL.getId());
        for (ErrorCode code : ErrorCode.values()) {
            if (code.getId() == ret) {
                return code;
            }
        }
        return ErrorCode.ERR_INTERNAL;
    }

    private static JSONArray toArray(List<SmartEntity> entities) {
        JSONArray array = new JSONArray();
        for (SmartEntity entity : entities) {
            try {
                // An entity that fails to serialize is skipped, so the array may be shorter than
                // the list.
                array.put(new JSONObject().put("key", entity.getKey()).put("value", entity.getValue()));
            } catch (JSONException ignored) {
            }
        }
        return array;
    }

    @Override
    public void onEvent(JSONObject event) {
        String type = event.optString("event");
        // reqSn is 0 when absent; it is echoed back as the answer's reqSn.
        int sn = event.optInt("reqSn");
        // The owning SDK sees each event first; an event it takes never reaches the SmartCallback.
        if (owner != null && owner.takeDeviceEvent(event)) {
            return;
        }
        // The callback is read once into a local, so a concurrent setSmartCallback cannot swap it
        // midway.
        SmartCallback cb = smartCallback;
        // Without a callback the event is dropped and no answer is sent, so read, operate and pair
        // requests go unanswered.
        if (cb == null) {
            Logger.warn("smart session %s has no callback for %s", productKey, type);
            return;
        }
        try {
            // Event types other than the six handled here are ignored.
            if ("read".equals(type)) {
                SmartReadResponse rsp = cb.onReadValue(productKey, sn, event.optString("attr"));
                // A null response still gets an answer, with result -1 and no value.
                answer("readRsp", sn, rsp, rsp == null ? null : new JSONObject().put("value", rsp.getValue()));
            } else if ("operate".equals(type)) {
                SmartBaseResponse rsp = cb.onOperate(productKey, sn, event.optString("attr"), event.optString("value"));
                answer("operateRsp", sn, rsp, null);
            } else if ("pair".equals(type)) {
                JSONArray list = event.optJSONArray("pairs");
                List<SmartEntity> pairs = new ArrayList<SmartEntity>();
                // A missing pairs array gives the callback an empty list.
                for (int i = 0; list != null && i < list.length(); i++) {
                    JSONObject pair = list.getJSONObject(i);
                    pairs.add(new SmartEntity(pair.optString("key"), pair.optString("value")));
                }
                SmartOpResponse rsp = cb.onPair(productKey, sn, event.optString("action"), pairs);
                answer("pairRsp", sn, rsp, rsp == null ? null : new JSONObject().put("pairs", toArray(rsp.getPairList())));
            } else if ("writeBytes".equals(type)) {
                // The payload is Base64 without line wrapping. writeBytes, writeInt and writeCode
                // get no answer.
                cb.onWriteBytes(productKey, event.optString("devId"), android.util.Base64.decode(event.optString("data"), android.util.Base64.NO_WRAP));
            } else if ("writeInt".equals(type)) {
                // writeInt takes its serial from the event's own sn string, not from reqSn.
                cb.onWriteInt(productKey, event.optString("sn"), event.optInt("value"));
            } else if ("writeCode".equals(type)) {
                cb.onWriteCode(productKey, sn, event.optInt("type"));
            }
        } catch (JSONException | IOException e) {
            Logger.error("smart session %s answer: %s", productKey, e.toString());
        }
    }

    private void answer(String cmd, int sn, SmartBaseResponse rsp, JSONObject extra) throws JSONException, IOException {
        // When extra is given, the reply fields are added to that same object, so readRsp and
        // pairRsp carry value or pairs next to cmd, productKey, reqSn and result.
        JSONObject answer = extra == null ? new JSONObject() : extra;
        answer.put("cmd", cmd).put("productKey", productKey).put("reqSn", sn)
                .put("result", rsp == null ? -1 : rsp.getResult());
        // Sent on this session's own channel, without waiting for a reply.
        channel.send(answer);
    }

    @Override
    public void onClosed() {
        // A session that was never opened has no owner, so the closing of its link is not
        // reported.
        if (owner != null) {
            owner.onSessionClosed(this);
        }
    }
}
