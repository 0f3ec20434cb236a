/*
 * Wraps one push token string, stored unchecked by the constructor, so getToken returns exactly
 * what was passed, null included.
 */
package com.branoro.msmartsdk.b2blibs.slk;

public class NotifyPushTokenEvent {
    private String token;

    public NotifyPushTokenEvent(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
