package com.galdarix.uhome.control.noumenon.protocol.response;

import org.json.JSONObject;

/** The kernel's answer: errNo is the id of an ErrorConst. */
public class BaseResponse {

    private final int errNo;

    protected final JSONObject json;

    public BaseResponse(JSONObject json) {
        this.json = json;
        this.errNo = json.optInt("ret", -10007);
    }

    public int getErrNo() {
        return errNo;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + json;
    }
}
