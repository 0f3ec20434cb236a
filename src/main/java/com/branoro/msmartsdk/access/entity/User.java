/*
 * Stores a user's profile as strings: ID, nickname, signature, address, sex, age, telephone,
 * email, mobile and avatar URL. Only userID is guarded. Its initialiser, both argument
 * constructors and setUserID turn null into an empty string, so getUserID does not return null,
 * while every other field may be null. Values such as age and sex are kept as text with no range
 * or format check.
 */
package com.branoro.msmartsdk.access.entity;

import java.io.Serializable;

/**
 * 用户信息
 */
public class User implements Serializable {

    /**
     * Starts as an empty string, so even the no-argument constructor leaves a non-null ID.
     */
    private String userID = "";               //用户ID

    private String userNickName;            //用户昵称

    private String userSignature;           //用户签名

    private String userAddress;         //用户地址

    private String userSex;             //用户性别


    /**
     * Kept as text, not a number, so "abc" is accepted as readily as "30".
     */
    private String userAge;             //用户年龄

    private String userTelephone;       //用户电话

    private String userEmail;           //用户邮箱

    private String userMobile;          //用户手机

    private String userPicUrl;          //用户头像地址

    public User() {
    }

    public User(String userID) {
        // new User(null) gives an ID of "" rather than null.
        this.userID = userID == null ? "" : userID;
    }

    /**
     * Signature and avatar URL have no slot here and stay null until their setters run. The order
     * of the later arguments is sex, age, address, then telephone, email, mobile.
     */
    public User(String userID, String userNickName, String userSex, String userAge, String userAddress, String userTelephone, String userEmail, String userMobile) {
        this.userID = userID == null ? "" : userID;
        this.userNickName = userNickName;
        this.userSex = userSex;
        this.userAge = userAge;
        this.userAddress = userAddress;
        this.userTelephone = userTelephone;
        this.userEmail = userEmail;
        this.userMobile = userMobile;
    }


    public String getUserAddress() {
        return userAddress;
    }

    public void setUserAddress(String userAddress) {
        this.userAddress = userAddress;
    }

    public String getUserAge() {
        return userAge;
    }

    public void setUserAge(String userAge) {
        this.userAge = userAge;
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
        // Follows the same null rule as the constructors: setUserID(null) stores "".
        this.userID = userID == null ? "" : userID;
    }

    public String getUserMobile() {
        return userMobile;
    }

    public void setUserMobile(String userMobile) {
        this.userMobile = userMobile;
    }

    public String getUserSignature() {
        return userSignature;
    }

    public void setUserSignature(String userSignature) {
        this.userSignature = userSignature;
    }

    public String getUserNickName() {
        return userNickName;
    }

    public void setUserNickName(String userNickName) {
        this.userNickName = userNickName;
    }

    public String getUserSex() {
        return userSex;
    }

    public void setUserSex(String userSex) {
        this.userSex = userSex;
    }

    public String getUserTelephone() {
        return userTelephone;
    }

    public void setUserTelephone(String userTelephone) {
        this.userTelephone = userTelephone;
    }

    public String getUserPicUrl() {
        return userPicUrl;
    }

    public void setUserPicUrl(String userPicUrl) {
        this.userPicUrl = userPicUrl;
    }

    @Override
    public String toString() {
        StringBuilder info = new StringBuilder();
        info.append(User.class.getSimpleName()).append("{");
        info.append("userAddress=").append("'").append(userAddress).append("'");
        info.append(", userID=").append("'").append(userID).append("'");
        info.append(", userNickName=").append("'").append(userNickName).append("'");
        info.append(", userName=").append("'").append(userSignature).append("'");
        info.append(", userSex=").append("'").append(userSex).append("'");
        info.append(", userAge=").append("'").append(userAge).append("'");
        info.append(", userTelephone=").append("'").append(userTelephone).append("'");
        info.append(", userEmail=").append("'").append(userEmail).append("'");
        info.append(", userMobile=").append("'").append(userMobile).append("'");
        info.append("}");
        return info.toString();
    }

}
