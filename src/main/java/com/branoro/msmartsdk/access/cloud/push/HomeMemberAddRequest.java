package com.branoro.msmartsdk.access.cloud.push;

import com.branoro.msmartsdk.access.EventCode;

/**
 * Push "homegroup/member/add/send": The user is invited into a family. Fields are the keys of the push JSON.
 */
public class HomeMemberAddRequest extends DataPushMsg {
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
        return EventCode.EVENT_CODE_PUSH_HOME_MEMBER_ADD_REQUEST;
    }

    @Override
    public String getTips() {
        return "The user is invited into a family";
    }
}
