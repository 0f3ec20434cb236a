package com.branoro.msmartsdk.access.cloud.push;

import com.branoro.msmartsdk.access.EventCode;

/**
 * Push "appliance/user/ask/share": A user asks the owner to share a device. Fields are the keys of the push JSON.
 */
public class ApplianceUserAskRequest extends DataPushMsg {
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
        return EventCode.EVENT_CODE_PUSH_DEVICE_USER_ASK_REQUEST;
    }

    @Override
    public String getTips() {
        return "A user asks the owner to share a device";
    }
}
