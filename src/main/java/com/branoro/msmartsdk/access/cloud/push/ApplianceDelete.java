package com.branoro.msmartsdk.access.cloud.push;

import com.branoro.msmartsdk.access.EventCode;

/**
 * Push "appliance/delete": A device was deleted from a family. Fields are the keys of the push JSON.
 */
public class ApplianceDelete extends DataPushMsg {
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
        return EventCode.EVENT_CODE_PUSH_DEVICE_DELETE;
    }

    @Override
    public String getTips() {
        return "A device was deleted from a family";
    }
}
