package com.branoro.msmartsdk.access.cloud.push;

import com.branoro.msmartsdk.access.EventCode;

/**
 * Push "homegroup/member/join/response": The family answered the user's request to join. Fields are the keys of the push JSON.
 */
public class HomeMemberJoinResponse extends DataPushMsg {
    private String homegroupId;
    private String homegroupNumber;
    private String accept;

    public String getHomegroupId() {
        return homegroupId;
    }

    public String getHomegroupNumber() {
        return homegroupNumber;
    }

    public boolean isAccept() {
        return ACCEPT.equals(accept);
    }

    @Override
    public int getEventCode() {
        return EventCode.EVENT_CODE_PUSH_HOME_MEMBER_JOIN_RESPONSE;
    }

    @Override
    public String getTips() {
        return "The family answered the user's request to join";
    }
}
