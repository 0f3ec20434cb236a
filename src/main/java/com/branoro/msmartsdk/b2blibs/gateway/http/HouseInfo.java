/*
 * Serializable holder of a house id, house name and user id, whose toString prints all three, with
 * nulls shown as null.
 */
package com.branoro.msmartsdk.b2blibs.gateway.http;

import java.io.Serializable;

public class HouseInfo implements Serializable{

    public String houseid;
    public String housename;
    public String userid;

    @Override
    public String toString() {
        return "houseid：" + houseid + " housename："+housename + " userid："+userid;
    }

}
