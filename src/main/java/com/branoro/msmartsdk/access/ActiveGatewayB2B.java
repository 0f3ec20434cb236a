/*
 * Holds an appliance id and a house id, exposed through two getters.
 */
package com.branoro.msmartsdk.access;

public class ActiveGatewayB2B {

    public String applianceid;
    public String houseid;

    public String getAppID() {
        return applianceid;
    }
    public String getHouseID() {
        return houseid;
    }

}
