package com.branoro.msmartsdk.b2blibs.gateway.http;

/**
 * The data of the gateway cloud's reply to gateway/info.
 */
public class GatewayBean {
    private String gatewayid;
    private String gatewayname;

    public String getGatewayid() {
        return gatewayid;
    }

    public String getGatewayname() {
        return gatewayname;
    }
}
