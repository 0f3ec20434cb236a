package com.branoro.msmartsdk.access.cloud.push;

import com.branoro.msmartsdk.access.EventCode;

/**
 * Push "appliance/user/share/send": The owner offers the user a device. Fields are the keys of the push JSON.
 */
public class ApplianceUserShareRequest extends DataPushMsg {
    private String applianceId;
    private String userId;

    public String getApplianceId() {
        return applianceId;
    }

    public String getUserId() {
        return userId;
    }

    @Override
    public int getEventCode() {
        return EventCode.EVENT_CODE_PUSH_DEVICE_USER_SHARE_REQUEST;
    }

    @Override
    public String getTips() {
        return "The owner offers the user a device";
    }
}
