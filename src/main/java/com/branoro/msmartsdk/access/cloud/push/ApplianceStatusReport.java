package com.branoro.msmartsdk.access.cloud.push;

import com.branoro.msmartsdk.access.EventCode;

/**
 * Push "appliance/status/report": A device reported its state (msg: its bytes as a decimal string). Fields are the keys of the push JSON.
 */
public class ApplianceStatusReport extends DataPushMsg {
    private String applianceId;
    private String msg;

    public String getApplianceId() {
        return applianceId;
    }

    public String getMsg() {
        return msg;
    }

    @Override
    public int getEventCode() {
        return EventCode.EVENT_CODE_PUSH_DEVICE_STATUS_REPORT;
    }

    @Override
    public String getTips() {
        return "A device reported its state";
    }
}
