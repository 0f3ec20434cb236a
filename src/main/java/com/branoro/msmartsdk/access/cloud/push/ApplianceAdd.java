package com.branoro.msmartsdk.access.cloud.push;

import com.branoro.msmartsdk.access.EventCode;

/**
 * Push "appliance/add": A device was added to a family. Fields are the keys of the push JSON.
 */
public class ApplianceAdd extends DataPushMsg {
    private String applianceId;
    private String homegroupId;

    public String getApplianceId() {
        return applianceId;
    }

    public String getHomegroupId() {
        return homegroupId;
    }

    @Override
    public int getEventCode() {
        return EventCode.EVENT_CODE_PUSH_DEVICE_ADD;
    }

    @Override
    public String getTips() {
        return "A device was added to a family";
    }
}
