/*
 * Carries one push message string, set by the constructor and never changed afterwards since no
 * setter exists.
 */
package com.branoro.msmartsdk.b2blibs.slk;

public class NotifyPushMessageEvent {
    private String message;

    public NotifyPushMessageEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
