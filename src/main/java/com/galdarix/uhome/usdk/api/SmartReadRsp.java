/*
 * Reply that an app's SmartApi.readValue handler builds for an attribute read: it wraps a
 * SmartReadResponse for request number sn with the value and result code. SmartClient returns the
 * inner response to the smart session.
 */
package com.galdarix.uhome.usdk.api;

import com.galdarix.uhome.smart.core.SmartReadResponse;

public class SmartReadRsp {
    private SmartReadResponse response;

    public SmartReadRsp(int sn) {
        this.response = new SmartReadResponse(sn);
    }

    public void setValue(String value) {
        this.response.setValue(value);
    }

    public void setResultCode(int resultCode) {
        this.response.setResult(resultCode);
    }


    public SmartReadResponse getResponse() {
        return response;
    }

    @Override
    public String toString() {
        return "USmartReadRsp{ReqSn=" + response.getReqSn() + ",Value=" + response.getValue() + ",Result=" + response.getResult() + "}";
    }
}
