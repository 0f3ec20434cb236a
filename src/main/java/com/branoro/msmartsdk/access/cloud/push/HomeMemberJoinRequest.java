package com.branoro.msmartsdk.access.cloud.push;

import com.branoro.msmartsdk.access.EventCode;

/**
 * Push "homegroup/member/join/send": A user asks to join a family of the user. Fields are the keys of the push JSON.
 */
public class HomeMemberJoinRequest extends DataPushMsg {
    private String homegroupId;
    private String homegroupNumber;
    private String userId;

    public String getHomegroupId() {
        return homegroupId;
    }

    public String getHomegroupNumber() {
        return homegroupNumber;
    }

    public String getUserId() {
        return userId;
    }

    @Override
    public int getEventCode() {
        return EventCode.EVENT_CODE_PUSH_HOME_MEMBER_JOIN_REQUEST;
    }

    @Override
    public String getTips() {
        return "A user asks to join a family of the user";
    }
}
