package com.branoro.msmartsdk.b2blibs.gateway.http;

import java.util.List;

/**
 * The data of the gateway cloud's reply to subdevice/list.
 */
public class SubDeviceList {
    private List<nlist> nlist;

    public List<nlist> getList() {
        return nlist;
    }

    public class nlist {
        public String nodeid;
        public nodeinfo nodeinfo;
    }

    public class nodeinfo {
        public String deviceName;
        public String modelid;
        public String nodename;
    }
}
