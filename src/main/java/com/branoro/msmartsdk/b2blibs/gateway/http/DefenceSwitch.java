package com.branoro.msmartsdk.b2blibs.gateway.http;

/**
 * The data of the gateway cloud's reply to defence/switch: the gateway's arming after the switch.
 */
public class DefenceSwitch {
    private int guard;

    public int getGuard() {
        return guard;
    }
}
