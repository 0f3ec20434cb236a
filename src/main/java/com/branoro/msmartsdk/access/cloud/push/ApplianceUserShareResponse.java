package com.branoro.msmartsdk.access.cloud.push;

import com.branoro.msmartsdk.access.EventCode;

/**
 * Push "appliance/user/share/response": A user answered the offer of a device. Fields are the keys of the push JSON.
 */
public class ApplianceUserShareResponse extends DataPushMsg {
    private String applianceId;
    private String userId;
    private String accept;

    public String getApplianceId() {
        return applianceId;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isAccept() {
        return ACCEPT.equals(accept);
    }

    @Override
    public int getEventCode() {
        return EventCode.EVENT_CODE_PUSH_DEVICE_USER_SHARE_RESPONSE;
    }

    @Override
    public String getTips() {
        return "A user answered the offer of a device";
    }
}
