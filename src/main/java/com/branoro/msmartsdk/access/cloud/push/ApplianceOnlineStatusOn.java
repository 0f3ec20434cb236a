package com.branoro.msmartsdk.access.cloud.push;

import com.branoro.msmartsdk.access.EventCode;

/**
 * Push "appliance/online/status/on": A device came online. Fields are the keys of the push JSON.
 */
public class ApplianceOnlineStatusOn extends DataPushMsg {
    private String applianceId;

    public String getApplianceId() {
        return applianceId;
    }

    @Override
    public int getEventCode() {
        return EventCode.EVENT_CODE_PUSH_DEVICE_STATUS_ON;
    }

    @Override
    public String getTips() {
        return "A device came online";
    }
}
