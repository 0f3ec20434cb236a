/*
 * Account calls: SMS code, registration by phone or e-mail, the login variants, password reset and
 * change, profile edits, push token and an OTA firmware check. logout and getUserID are the only
 * calls without a callback; the rest answer through MSmartCallback or MSmartDataCallback of
 * Bundle.
 */
package com.branoro.msmartsdk.openapi;

import android.os.Bundle;

import com.branoro.msmartsdk.openapi.common.MSmartCallback;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;
import com.branoro.msmartsdk.openapi.common.MSmartStepDataCallback;

import java.util.List;

/**
 * Account API: registration, login, password, profile, push token.
 */
public interface MSmartUserManager {
    void getVerifyCodeBySMS(String phoneNum, String countryCode, MSmartCallback callback);
    /**
     * Phone registration takes a verification code; e-mail registration below does not.
     */
    void registerWithMobileNum(String account, String password, String verifyCode, String appType, MSmartCallback callback);
    void registerWithEmail(String account, String password, String appType, MSmartCallback callback);
    void loginWithAccount(String account, String password, Bundle appInfo, MSmartCallback callback);
    /**
     * The third-party login takes the account kind as an int and answers with a Bundle, unlike
     * loginWithAccount.
     */
    void loginWithThirdUser(String nickname, String account, int accountType, Bundle appInfo, MSmartDataCallback<Bundle> callback);
    void loginSDKWithAccount(String account, String plainPassword, String appType, Bundle appInfo, MSmartDataCallback<Bundle> callback);
    void logout();
    String getUserID();
    void resetPwdByEmail(String email, MSmartCallback callback);
    void resetPwdByPhone(String verifyCode, String phoneNum, String newPwd, MSmartCallback callback);
    void modifyPassword(String oldPwd, String newPwd, MSmartCallback callback);
    void searchUserByAccount(String account, MSmartDataCallback<Bundle> callback);
    void modifyUserMobile(String userId, String mobile, String verifyCode, MSmartCallback callback);
    void updateUserSession(MSmartCallback callback);
    /**
     * male is a boolean while age is passed as a string.
     */
    void modifyUserInfo(String nickName, boolean male, String age, String address, String phone, String signature, MSmartCallback callback);
    void uploadUserProfilePhoto(String imagePath, MSmartDataCallback<Bundle> callback);
    void updatePushToken(String token, MSmartCallback callback);
    void checkOTAFirmware(String macAddr, MSmartDataCallback<Bundle> mSmartDataCallback);
    /**
     * Logs in from an existing session id, access token and user id instead of a password.
     */
    void loginWithSession(String sessionId, String accessToken, String userId, MSmartCallback callback);
}
