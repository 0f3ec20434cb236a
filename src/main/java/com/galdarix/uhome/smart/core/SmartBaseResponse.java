package com.galdarix.uhome.smart.core;

/** The app's answer to a request of the cloud (sequence number sn): its result (0 = done). */
public class SmartBaseResponse {

    private final int reqSn;

    private int result;

    public SmartBaseResponse(int sn) {
        this.reqSn = sn;
    }

    public int getReqSn() {
        return reqSn;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }
}
