/*
 * Reply that an app's SmartApi.operate handler builds: it wraps a SmartBaseResponse for request
 * number sn and carries a result code. SmartClient hands the inner response back to the smart
 * session.
 */
package com.galdarix.uhome.usdk.api;

import com.galdarix.uhome.smart.core.SmartBaseResponse;

public class BaseSmartRsp {
    private SmartBaseResponse response;

    public BaseSmartRsp(int sn) {
        this.response = new SmartBaseResponse(sn);
    }

    public void setResultCode(int resultCode) {
        this.response.setResult(resultCode);
    }
    
    
    public SmartBaseResponse getResponse() {
        return response;
    }

    @Override
    public String toString() {
        return "UBaseSmartRsp{ReqSn=" + response.getReqSn() + ",Result=" + response.getResult() + "}";
    }
}
