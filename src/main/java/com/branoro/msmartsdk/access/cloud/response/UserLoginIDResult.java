package com.branoro.msmartsdk.access.cloud.response;

/**
 * Result of user/login/id/get: the one-time id that the login password is hashed with.
 */
public class UserLoginIDResult {
    public String loginId;
}
