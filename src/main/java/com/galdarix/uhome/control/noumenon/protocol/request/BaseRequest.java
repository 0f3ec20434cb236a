/*
 * Serializes a request. toJson writes the fields every request has, with "cmd" taken from getType,
 * then calls the subclass's fill to add its own.
 */
package com.galdarix.uhome.control.noumenon.protocol.request;

import com.galdarix.uhome.base.service.NativeSender;
import com.galdarix.uhome.control.base.json.SubDev;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A request to the noumenon kernel: its type, the device, the sub-devices it is for, and who
 * sends it ("from": 3 is noumenon control). It goes as one JSON object.
 */
public abstract class BaseRequest {

    private NativeSender nativeSender;
    private String devId;
    private ArrayList<SubDev> subDev;
    private int from;
    private int timeout;

    public abstract String getType();

    public void setNativeSender(NativeSender nativeSender) { this.nativeSender = nativeSender; }
    public String getDevId() { return devId; }
    public void setDevId(String devId) { this.devId = devId; }
    public void setSubDev(ArrayList<SubDev> subDev) { this.subDev = subDev; }
    public void setFrom(int from) { this.from = from; }
    public int getTimeout() { return timeout; }
    public void setTimeout(int timeout) { this.timeout = timeout; }

    public JSONObject toJson() throws JSONException {
        // org.json drops a key put with a null value, so a null devId leaves out "devId". For
        // example, devId "d1", from 3, timeout 10 and no sub-devices give {"cmd":…, "devId":"d1",
        // "from":3, "timeout":10, "subDev":[]}.
        JSONObject json = new JSONObject().put("cmd", getType()).put("devId", devId).put("from", from).put("timeout", timeout);
        JSONArray subs = new JSONArray();
        // A null list still sends an empty "subDev" array, and a sub-device with null ids sends an
        // empty "ids" array.
        if (subDev != null) {
            for (SubDev sub : subDev) {
                subs.put(new JSONObject().put("type", sub.getType()).put("ids", new JSONArray(sub.getIds() == null ? new ArrayList<Integer>() : sub.getIds())));
            }
        }
        json.put("subDev", subs);
        // fill runs last, so any key it writes overrides the common key of the same name.
        fill(json);
        return json;
    }

    protected abstract void fill(JSONObject json) throws JSONException;
}
