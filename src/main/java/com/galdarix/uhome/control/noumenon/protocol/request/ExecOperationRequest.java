/*
 * Builds an "op" request. Its "name" is the operation, and its "args" list holds one name/value
 * object per argument, in list order.
 */
package com.galdarix.uhome.control.noumenon.protocol.request;

import com.galdarix.uhome.control.base.json.OperArgs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class ExecOperationRequest extends BaseRequest {

    private String op;

    private ArrayList<OperArgs> args;

    private int len;

    public void setOp(String op) {
        this.op = op;
    }

    public void setArgs(ArrayList<OperArgs> args) {
        this.args = args;
    }

    public void setLen(int len) {
        this.len = len;
    }

    @Override
    public String getType() {
        return "op";
    }

    @Override
    protected void fill(JSONObject json) throws JSONException {
        JSONArray list = new JSONArray();
        // setArgs must be called before toJson, since args is read here without a null check.
        for (OperArgs arg : args) {
            list.put(new JSONObject().put("name", arg.getName()).put("value", arg.getValue()));
        }
        // len is sent as set, not derived from the argument count.
        json.put("name", op).put("args", list).put("len", len);
    }
}
