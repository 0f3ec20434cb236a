/*
 * Serializable holder of an appliance id and sn, exposed only through getters.
 */
package com.branoro.msmartsdk.b2blibs.viewmodel;

import java.io.Serializable;

public class RandomBean implements Serializable {
    private String applianceId;

    private String sn;


    public String getApplianceId() {
        return applianceId;
    }


    public String getSn() {
        return sn;
    }



}
