package com.branoro.msmartsdk.access.cloud.response;

/**
 * Result of a login: the session, the user and the access token (AES with the app key; it
 * decrypts to the data key).
 */
public class UserLoginResult {
    public String sessionId;
    public String userId;
    public String accessToken;
    public String nickname;
    public String email;
}
