package com.branoro.msmartsdk.access.cloud.push;

import com.branoro.msmartsdk.access.EventCode;

/**
 * Push "pro2base/msg/push": Message passed from a product to its base. Fields are the keys of the push JSON.
 */
public class Pro2Base extends DataPushMsg {
    private String msg;

    public String getMsg() {
        return msg;
    }

    @Override
    public int getEventCode() {
        return EventCode.EVENT_CODE_PUSH_PRO2BASE;
    }

    @Override
    public String getTips() {
        return "Message passed from a product to its base";
    }
}
