package com.branoro.msmartsdk.access.cloud.push;

import com.branoro.msmartsdk.access.EventCode;

/**
 * Push "homegroup/delete": A family was deleted. Fields are the keys of the push JSON.
 */
public class HomeDelete extends DataPushMsg {
    private String homegroupId;
    private String homegroupNumber;

    public String getHomegroupId() {
        return homegroupId;
    }

    public String getHomegroupNumber() {
        return homegroupNumber;
    }

    @Override
    public int getEventCode() {
        return EventCode.EVENT_CODE_PUSH_HOME_DELETE;
    }

    @Override
    public String getTips() {
        return "A family was deleted";
    }
}
