/*
 * Holds one account's login details as four nullable strings. They are set all at once through the
 * four-argument constructor or one by one through setters, and no value is checked. Being
 * Serializable, an instance can be written whole to an object stream or passed between Android
 * components.
 */
package com.branoro.msmartsdk.access.entity;

import java.io.Serializable;

/**
 * 账号信息
 */
public class Account implements Serializable {

    private String userID;              //用户ID
    private String userEmail;           //用户邮箱
    private String userMobile;          //用户手机
    private String userPassword;        //用户密码

    public Account() {
    }

    /**
     * Arguments go in field order: ID, email, mobile, then password. Swapping two of them compiles
     * without complaint, since all four are strings.
     */
    public Account(String userID, String userEmail, String userMobile, String userPassword) {
        this.userID = userID;
        this.userEmail = userEmail;
        this.userMobile = userMobile;
        this.userPassword = userPassword;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getUserMobile() {
        return userMobile;
    }

    public void setUserMobile(String userMobile) {
        this.userMobile = userMobile;
    }

    public String getUserPassword() {
        return userPassword;
    }

    public void setUserPassword(String userPassword) {
        this.userPassword = userPassword;
    }

    @Override
    public String toString() {
        StringBuilder info = new StringBuilder();
        info.append(Account.class.getSimpleName()).append("{");
        info.append("userEmail=").append("'").append(userEmail).append("'");
        info.append(", userID=").append(userID);
        info.append(", userMobile=").append("'").append(userMobile).append("'");
        info.append(", userPassword=").append("'").append(userPassword).append("'");
        info.append("}");
        return info.toString();
    }
}
