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
    void registerWithMobileNum(String account, String password, String verifyCode, String appType, MSmartCallback callback);
    void registerWithEmail(String account, String password, String appType, MSmartCallback callback);
    void loginWithAccount(String account, String password, Bundle appInfo, MSmartCallback callback);
    void loginWithThirdUser(String nickname, String account, int accountType, Bundle appInfo, MSmartDataCallback<Bundle> callback);
    void loginSDKWithAccount(String account, String plainPassword, String appType, Bundle appInfo, MSmartDataCallback<Bundle> callback);
    void logout();
    String getUserID();
    void resetPwdByEmail(String email, MSmartCallback callback);
    void resetPwdByPhone(String verifyCode, String phoneNum, String newPwd, MSmartCallback callback);
    void modifyPassword(String oldPwd, String newPwd, MSmartCallback callback);
    void searchUserByAccount(String account, MSmartDataCallback<Bundle> callback);
    void modifyUserMobile(String newPhoneNum, String countryCode, String verifyCode, MSmartCallback callback);
    void updateUserSession(MSmartCallback callback);
    void modifyUserInfo(String uid, boolean gender, String age, String nickName, String signature, String province, MSmartCallback callback);
    void uploadUserProfilePhoto(String imagePath, MSmartDataCallback<Bundle> callback);
    void updatePushToken(String token, MSmartCallback callback);
    void checkOTAFirmware(String macAddr, MSmartDataCallback<Bundle> mSmartDataCallback);
    void loginWithSession(String phoneNum, String appSession,String appType, MSmartCallback callback);
}
