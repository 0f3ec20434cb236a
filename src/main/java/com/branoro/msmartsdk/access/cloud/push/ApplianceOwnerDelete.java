package com.branoro.msmartsdk.access.cloud.push;

import com.branoro.msmartsdk.access.EventCode;

/**
 * Push "appliance/owner/delete": The owner of a device deleted it. Fields are the keys of the push JSON.
 */
public class ApplianceOwnerDelete extends DataPushMsg {
    private String applianceId;
    private String sn;

    public String getApplianceId() {
        return applianceId;
    }

    public String getSn() {
        return sn;
    }

    @Override
    public int getEventCode() {
        return EventCode.EVENT_CODE_PUSH_DEVICE_OWNER_DELETE;
    }

    @Override
    public String getTips() {
        return "The owner of a device deleted it";
    }
}
