/*
 * Read-only pair of a sync id and an extra data string, exposed through getters with no setters or
 * constructor.
 */
package com.branoro.msmartsdk.b2blibs.gateway.http;

import java.io.Serializable;

public class AppUserConfirmReturn implements Serializable{

    private String syncid;
    private String otherdata;

    public String getSyncid() {
        return syncid;
    }

    public String getOtherdata() {
        return otherdata;
    }
}
