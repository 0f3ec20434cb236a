/*
 * Holds the same four read-only string fields as the session-get reply, here for the
 * session-update reply; each getter returns its field as it is, null when unset.
 */
package com.branoro.msmartsdk.b2blibs.gateway.http;

/**
 * The data of the gateway cloud's reply to sync/app/user/session/update.
 */
public class AppUserSessionUpdate {
    private String syncid;
    private String sessionid;
    private String userid;
    private String accesstoken;

    public String getSyncid() {
        return syncid;
    }

    public String getSessionid() {
        return sessionid;
    }

    public String getUserid() {
        return userid;
    }

    public String getAccesstoken() {
        return accesstoken;
    }
}
