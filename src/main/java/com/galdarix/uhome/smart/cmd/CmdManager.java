/*
 * Dispatches each server message to the one registered ServerEventListener: it parses the JSON,
 * reads devId, seq and event once, and picks the listener method by event name, reading that
 * event's extra fields. Missing fields arrive as "" or 0 from the opt getters. Unknown event names
 * and unparsable text are logged and dropped.
 */
package com.galdarix.uhome.smart.cmd;

import android.util.Base64;

import com.galdarix.library.common.log.LogUtil;
import com.galdarix.uhome.smart.event.ServerEventDispatcher;
import com.galdarix.uhome.smart.event.ServerEventListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Turns the uGW server's messages (JSON with an "event" name) into calls of the server event
 * listener.
 */
public class CmdManager {

    private static final CmdManager INSTANCE = new CmdManager();

    public static CmdManager getInstance() {
        return INSTANCE;
    }

    public void handle(String message) {
        // Fetched once before parsing; with no listener the message is only logged and dropped.
        ServerEventListener l = ServerEventDispatcher.getInstance().getListener();
        if (l == null) {
            LogUtil.warn("no server event listener for %s", message);
            return;
        }
        try {
            JSONObject m = new JSONObject(message);
            String devId = m.optString("devId");
            // Read for every event, though cloudMessage, cloudState and exit do not pass it on.
            int seq = m.optInt("seq");
            String event = m.optString("event");
            if ("cloudResponse".equals(event)) {
                l.onCloudResponse(devId, m.optInt("ret"), seq, m.optInt("cmdType"));
            } else if ("read".equals(event)) {
                l.onDeviceRead(devId, m.optInt("attrId"), m.optString("attrName"), seq);
            } else if ("write".equals(event)) {
                l.onDeviceWrite(devId, m.optInt("attrId"), m.optString("attrName"), m.optString("value"), seq);
            } else if ("op".equals(event)) {
                ArrayList<CmdParam> params = new ArrayList<CmdParam>();
                JSONArray list = m.optJSONArray("params");
                // A missing params array gives an empty list; an element that is not an object
                // makes getJSONObject throw, so the whole message is logged as bad and no listener
                // call happens.
                for (int i = 0; list != null && i < list.length(); i++) {
                    JSONObject p = list.getJSONObject(i);
                    params.add(new CmdParam(p.optString("name"), p.optString("value")));
                }
                l.onDeviceOp(devId, m.optInt("attrId"), m.optString("attrName"), params, seq);
            } else if ("businessDown".equals(event)) {
                // data is Base64 text, decoded to raw bytes before the call.
                l.onBusinessDown(devId, m.optString("bizType"), Base64.decode(m.optString("data"), Base64.NO_WRAP), seq);
            } else if ("bindWindow".equals(event)) {
                l.onBindWindow(devId, m.optString("window"), m.optInt("ret"), seq);
            } else if ("localKey".equals(event)) {
                // The argument order, with ttl2 after seq, must match the listener method's
                // parameters.
                l.onGetLocalKey(devId, m.optString("localKey"), m.optInt("ttl1"), m.optInt("err"), seq, m.optInt("ttl2"));
            } else if ("cloudMessage".equals(event)) {
                l.onCloudMessage(devId, m.optInt("type"), m.optInt("state"), m.optInt("ret"));
            } else if ("cloudState".equals(event)) {
                // A connection state change with no device, so neither devId nor seq is passed.
                l.onCloudStateChanged(m.optInt("state"), m.optInt("reason"));
            } else if ("exit".equals(event)) {
                l.onServerExit(m.optInt("ret"), m.optInt("immediately"));
            } else {
                LogUtil.warn("unknown server event %s", message);
            }
        } catch (JSONException e) {
            LogUtil.error("bad server message %s", message);
        }
    }
}
