package com.branoro.msmartsdk.access.cloud.push;

import com.branoro.msmartsdk.access.EventCode;

/**
 * Push "homegroup/member/delete": A member was removed from a family. Fields are the keys of the push JSON.
 */
public class HomeMemberDelete extends DataPushMsg {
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
        return EventCode.EVENT_CODE_PUSH_HOME_MEMBER_DELETE;
    }

    @Override
    public String getTips() {
        return "A member was removed from a family";
    }
}
