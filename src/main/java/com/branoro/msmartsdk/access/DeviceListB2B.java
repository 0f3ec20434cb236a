/*
 * Holds a list of appliance records whose fields are all strings.
 */
package com.branoro.msmartsdk.access;

import java.util.List;

public class DeviceListB2B {

    public List<Info> applianceinfos;
    
    /**
     * Non-static inner class, so creating an Info needs an enclosing DeviceListB2B instance.
     */
    public class Info{
        public String applianceid;
        public String appliancename;
        public String appliancetype;
        public String modelnumber;
        public String onlinestatus;
        public String sn;
    }
}
