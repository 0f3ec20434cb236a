package com.branoro.msmartsdk.b2blibs.gateway.http;

/**
 * The data of the gateway cloud's reply to sync/app/user/id/get.
 */
public class AppUserIdGet {
    private String syncid;

    public String getSyncid() {
        return syncid;
    }
}
