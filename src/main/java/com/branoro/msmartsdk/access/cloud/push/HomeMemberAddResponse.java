/*
 * Holds what the cloud pushes when an invited user answers a family invitation, and gives the
 * event code and tip text that DataPushMsg asks of each push type.
 */
package com.branoro.msmartsdk.access.cloud.push;

import com.branoro.msmartsdk.access.EventCode;

/**
 * Push "homegroup/member/add/response": An invited user answered the invitation. Fields are the keys of the push JSON.
 */
public class HomeMemberAddResponse extends DataPushMsg {
    private String homegroupId;
    private String homegroupNumber;
    private String userId;
    private String accept;

    public String getHomegroupId() {
        return homegroupId;
    }

    public String getHomegroupNumber() {
        return homegroupNumber;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * Any accept value other than ACCEPT, a missing key included, reads as a refusal.
     */
    public boolean isAccept() {
        return ACCEPT.equals(accept);
    }

    @Override
    public int getEventCode() {
        return EventCode.EVENT_CODE_PUSH_HOME_MEMBER_ADD_RESPONSE;
    }

    @Override
    public String getTips() {
        return "An invited user answered the invitation";
    }
}
