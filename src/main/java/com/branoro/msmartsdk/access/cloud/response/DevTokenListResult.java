package com.branoro.msmartsdk.access.cloud.response;

import java.util.List;

/**
 * Result of iot/secure/getToken: the token and key of each UDP key id asked for.
 */
public class DevTokenListResult {
    public List<GetTokenResult> tokenlist;

    public class GetTokenResult {
        public String udpId;
        public String token;
        public String key;
    }
}
