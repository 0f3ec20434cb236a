/*
 * Carries one SDK event to an MSmartEventListener as a code, a message and an optional Bundle;
 * only the Bundle has a setter, though eventCode is a public field too.
 */
package com.branoro.msmartsdk.openapi.event;

import android.os.Bundle;

import java.io.Serializable;

/**
 * One SDK event: its code (access.EventCode), a message and optional extra data.
 */
public class MSmartEvent implements Serializable {
    public int eventCode;
    private String eventMessage;
    /**
     * Transient because Bundle is not Serializable; after deserialization this field is null.
     */
    private transient Bundle extraData;

    public MSmartEvent(int eventCode, String eventMessage) {
        // The two-argument form leaves extraData null.
        this(eventCode, eventMessage, null);
    }

    public MSmartEvent(int eventCode, String eventMessage, Bundle extraData) {
        this.eventCode = eventCode;
        this.eventMessage = eventMessage;
        this.extraData = extraData;
    }

    public int getEventCode() {
        return eventCode;
    }

    public String getEventMessage() {
        return eventMessage;
    }

    public Bundle getExtraData() {
        return extraData;
    }

    public void setExtraData(Bundle extraData) {
        this.extraData = extraData;
    }

    @Override
    public String toString() {
        return "MSmartEvent{eventCode=" + eventCode + ", eventMessage='" + eventMessage + "', extraData=" + extraData + "}";
    }
}
