package com.branoro.msmartsdk.access.cloud.response;

/**
 * Result of user/reset/mobile/verify: the id that the password reset goes with.
 */
public class ResetMobileVerifyResult {
    public String resetId;
}
