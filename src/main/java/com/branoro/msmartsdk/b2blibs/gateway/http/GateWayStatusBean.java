package com.branoro.msmartsdk.b2blibs.gateway.http;

/**
 * The gateway's state from the transport topic /gateway/get_status: arming (1 armed) and the
 * number of its devices.
 */
public class GateWayStatusBean {
    private int guard;
    private int devnum;

    public int getGuard() {
        return guard;
    }

    public int getDevnum() {
        return devnum;
    }
}
