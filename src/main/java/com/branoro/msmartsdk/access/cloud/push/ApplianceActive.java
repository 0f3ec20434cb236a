package com.branoro.msmartsdk.access.cloud.push;

import com.branoro.msmartsdk.access.EventCode;

/**
 * Push "appliance/active": A device was activated, possibly into another family. Fields are the keys of the push JSON.
 */
public class ApplianceActive extends DataPushMsg {
    private String applianceId;
    private String newHomegroupId;
    private String oldHomegroupId;

    public String getApplianceId() {
        return applianceId;
    }

    public String getNewHomegroupId() {
        return newHomegroupId;
    }

    public String getOldHomegroupId() {
        return oldHomegroupId;
    }

    @Override
    public int getEventCode() {
        return EventCode.EVENT_CODE_PUSH_DEVICE_ACTIVE;
    }

    @Override
    public String getTips() {
        return "A device was activated, possibly into another family";
    }
}
