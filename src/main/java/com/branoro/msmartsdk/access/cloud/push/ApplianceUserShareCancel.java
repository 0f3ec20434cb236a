package com.branoro.msmartsdk.access.cloud.push;

import com.branoro.msmartsdk.access.EventCode;

/**
 * Push "appliance/user/share/cancel": The owner stopped sharing a device with a user. Fields are the keys of the push JSON.
 */
public class ApplianceUserShareCancel extends DataPushMsg {
    private String applianceId;
    private String sn;
    private String userId;

    public String getApplianceId() {
        return applianceId;
    }

    public String getSn() {
        return sn;
    }

    public String getUserId() {
        return userId;
    }

    @Override
    public int getEventCode() {
        return EventCode.EVENT_CODE_PUSH_DEVICE_USER_SHARE_CANCEL;
    }

    @Override
    public String getTips() {
        return "The owner stopped sharing a device with a user";
    }
}
