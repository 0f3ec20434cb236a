package com.branoro.msmartsdk.access.cloud.push;

import com.branoro.msmartsdk.access.EventCode;

/**
 * Push "user/login": The account logged in elsewhere. Fields are the keys of the push JSON.
 */
public class UserLogin extends DataPushMsg {
    private String userId;

    public String getUserId() {
        return userId;
    }

    @Override
    public int getEventCode() {
        return EventCode.EVENT_CODE_PUSH_USER_LOGIN;
    }

    @Override
    public String getTips() {
        return "The account logged in elsewhere";
    }
}
