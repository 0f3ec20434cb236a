/*
 * Maps the cloud's user profile reply onto the SDK's User entity. getUser passes the fields in the
 * constructor's order and sets the signature and picture URL afterwards; registerTime is not
 * carried over.
 */
package com.branoro.msmartsdk.access.cloud.response;

import com.branoro.msmartsdk.access.entity.User;

/**
 * A user's profile (user/info/get, user/account/search).
 */
public class UserInfoResult {
    public String id;
    public String nickname;
    public String email;
    public String mobile;
    public String phone;
    public String sex;
    public String age;
    public String address;
    public String signature;
    public String profilePicUrl;
    public String registerTime;

    public User getUser() {
        User user = new User(id, nickname, sex, age, address, phone, email, mobile);
        user.setUserSignature(signature);
        user.setUserPicUrl(profilePicUrl);
        return user;
    }
}
