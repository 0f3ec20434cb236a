/*
 * Prepares the account calls of the cloud API: registration, login, password reset and verify-code
 * calls start from BaseRequest's unlogged request, the rest from its logged-in one, and each
 * returns a RequestContext with a JsonResolver for the expected result. Passwords pass through
 * hashPassword before they go out, and the standard login nests that hash with a loginId and the
 * app key, so it needs a loginId first, which getLoginIdRequestContext asks for by account.
 * Optional app details arrive as a Bundle that addAppInfo copies into the login requests.
 */
package com.branoro.msmartsdk.access.cloud.request;

import android.os.Bundle;

import com.branoro.msmartsdk.access.cloud.JsonResolver;
import com.branoro.msmartsdk.access.cloud.ServerApiUrls;
import com.branoro.msmartsdk.access.cloud.response.CheckFirmwareResult;
import com.branoro.msmartsdk.access.cloud.response.ResetMobileVerifyResult;
import com.branoro.msmartsdk.access.cloud.response.UserInfoResult;
import com.branoro.msmartsdk.access.cloud.response.UserLoginIDResult;
import com.branoro.msmartsdk.access.cloud.response.UserLoginResult;
import com.branoro.msmartsdk.access.cloud.response.UserPicUploadResult;
import com.branoro.msmartsdk.common.network.http.HttpRequest;
import com.branoro.msmartsdk.common.utils.Util;

import java.io.File;

/**
 * Signed requests of the account API. Passwords never travel in clear: the cloud keeps
 * SHA-256(password); a login sends SHA-256(loginId + SHA-256(password) + appKey).
 */
public class UserRequest extends BaseRequest implements ServerApiUrls.UserApiUrls {

    /**
     * Used by registration, reset, password change and the Midea login, and nested inside the
     * standard login hash.
     */
    private static String hashPassword(String password) {
        return Util.encodeSHA256(password);
    }

    /**
     * Copies each non-null Bundle value into the request under its own key as String.valueOf gives
     * it, so an Integer 3 goes out as "3"; a null Bundle adds nothing and null values are skipped.
     */
    private static void addAppInfo(HttpRequest request, Bundle appInfo) {
        if (appInfo != null) {
            for (String key : appInfo.keySet()) {
                Object value = appInfo.get(key);
                if (value != null) {
                    request.addRequestParam(key, String.valueOf(value));
                }
            }
        }
    }

    /**
     * Every account call shares BaseRequest's HTTP_METHOD; calls with no result class pass
     * Void.class.
     */
    private static <T> RequestContext<T> context(HttpRequest request, Class<T> resultClass) {
        return new RequestContext<T>(request, new JsonResolver<T>(resultClass), HTTP_METHOD);
    }

    public RequestContext<Void> getVerifyCodeRequestContext(String mobile, String type) {
        HttpRequest request = getBaseUnLoginRequest(URL_GET_VERIFY_CODE);
        request.addRequestParam("mobile", mobile);
        // type is sent as given; nothing here limits its values.
        request.addRequestParam("type", type);
        return context(request, Void.class);
    }

    public RequestContext<Void> getMobileRegisterRequestContext(String mobile, String verifyCode, String appType, String password) {
        HttpRequest request = getBaseUnLoginRequest(URL_REGISTER_MOBILE);
        request.addRequestParam("mobile", mobile);
        request.addRequestParam("verifyCode", verifyCode);
        request.addRequestParam("appType", appType);
        // Registration sends the single hash, which is the form the login hash later builds on.
        request.addRequestParam("password", hashPassword(password));
        return context(request, Void.class);
    }

    public RequestContext<Void> getUserEmailRegisterRequestContext(String email, String appType, String password) {
        HttpRequest request = getBaseUnLoginRequest(URL_REGISTER_EMAIL);
        request.addRequestParam("email", email);
        request.addRequestParam("appType", appType);
        request.addRequestParam("password", hashPassword(password));
        return context(request, Void.class);
    }

    public RequestContext<UserLoginIDResult> getLoginIdRequestContext(String account) {
        HttpRequest request = getBaseUnLoginRequest(URL_GET_LOGIN_ID);
        // Only the account goes out; no password is involved at this step.
        request.addRequestParam("loginAccount", account);
        return context(request, UserLoginIDResult.class);
    }

    public RequestContext<UserLoginResult> getLoginRequestContext(String account, String password, String loginId, Bundle appInfo) {
        HttpRequest request = getBaseUnLoginRequest(URL_LOGIN);
        request.addRequestParam("loginAccount", account);
        // Concatenates loginId, the hashed password and mAppKey with no separator, then hashes
        // again: loginId "L", hash "H" and key "K" give SHA-256("LHK"). A null loginId would enter
        // the string as "null", so the loginId call must come first.
        request.addRequestParam("password", Util.encodeSHA256(loginId + hashPassword(password) + mAppKey));
        addAppInfo(request, appInfo);
        return context(request, UserLoginResult.class);
    }

    public RequestContext<UserLoginResult> getMideaLoginRequestContext(String account, String password, String appType, Bundle appInfo) {
        HttpRequest request = getBaseUnLoginRequest(URL_MIDEA_TOKEN_LOGIN);
        request.addRequestParam("loginAccount", account);
        // Unlike the standard login, this sends the single hash with appType, and no loginId or
        // app key.
        request.addRequestParam("password", hashPassword(password));
        request.addRequestParam("appType", appType);
        addAppInfo(request, appInfo);
        return context(request, UserLoginResult.class);
    }

    public RequestContext<UserLoginResult> getThirdTokenLoginRequestContext(String account, String token, int loginType, Bundle appInfo) {
        HttpRequest request = getBaseUnLoginRequest(URL_THIRD_LOGIN);
        request.addRequestParam("loginAccount", account);
        // The third-party token goes out as given, and loginType as its decimal string, 2 becoming
        // "2".
        request.addRequestParam("token", token);
        request.addRequestParam("loginType", String.valueOf(loginType));
        addAppInfo(request, appInfo);
        return context(request, UserLoginResult.class);
    }

    public RequestContext<Void> getLogoutRequestContext() {
        // Logout and the session update below take only the logged-in request, with no parameters
        // of their own.
        return context(getBaseLoginedRequest(URL_LOGOUT), Void.class);
    }

    public RequestContext<Void> getUpdateSessionContext() {
        return context(getBaseLoginedRequest(URL_UPDATE_SESSION), Void.class);
    }

    public RequestContext<Void> getUpdatePushTokenContext(String pushToken) {
        HttpRequest request = getBaseLoginedRequest(URL_UPDATE_PUTHTOKEN);
        request.addRequestParam("pushToken", pushToken);
        return context(request, Void.class);
    }

    public RequestContext<Void> getResetEmailPwdRequestContext(String email) {
        HttpRequest request = getBaseUnLoginRequest(URL_RESET_PWD_BY_EMAIL);
        request.addRequestParam("email", email);
        return context(request, Void.class);
    }

    public RequestContext<ResetMobileVerifyResult> getMobileVerifyRequestContext(String mobile, String verifyCode) {
        // The mobile reset takes two calls: this one sends the SMS code, and
        // getResetMobilePwdRequestContext sends a resetId with the new hashed password.
        HttpRequest request = getBaseUnLoginRequest(URL_RESET_MOBILE_VERIFY_CODE);
        request.addRequestParam("mobile", mobile);
        request.addRequestParam("verifyCode", verifyCode);
        return context(request, ResetMobileVerifyResult.class);
    }

    public RequestContext<Void> getResetMobilePwdRequestContext(String mobile, String resetId, String newPassword) {
        HttpRequest request = getBaseUnLoginRequest(URL_RESET_PWD_BY_MOBILE);
        request.addRequestParam("mobile", mobile);
        request.addRequestParam("resetId", resetId);
        request.addRequestParam("password", hashPassword(newPassword));
        return context(request, Void.class);
    }

    public RequestContext<Void> getModifyPasswordRequestContext(String oldPassword, String newPassword) {
        HttpRequest request = getBaseLoginedRequest(URL_MODIFY_PWD);
        // Both the old and new password are hashed the same way, so the old one can match the
        // stored hash.
        request.addRequestParam("oldPassword", hashPassword(oldPassword));
        request.addRequestParam("newPassword", hashPassword(newPassword));
        return context(request, Void.class);
    }

    public RequestContext<UserInfoResult> getSearchUserAccountRequestContext(String account) {
        HttpRequest request = getBaseLoginedRequest(URL_SEARCH_USER);
        // Looks up another account by its account string; the reply is read as UserInfoResult, the
        // same type as the user's own info.
        request.addRequestParam("account", account);
        return context(request, UserInfoResult.class);
    }

    public RequestContext<UserInfoResult> getUserInfoRequestContext() {
        return context(getBaseLoginedRequest(URL_GET_USER_INFO), UserInfoResult.class);
    }

    /** The fields in the order AccountVM and UpdateUserInfoCallback give them; sex "1" male, "2" female. */
    public RequestContext<Void> getModifyUserInfoContext(String nickname, boolean male, String age, String address, String phone, String signature) {
        // All six fields are added on every call; nothing here leaves one out when it is
        // unchanged.
        HttpRequest request = getBaseLoginedRequest(URL_MODIFY_USERINFO);
        request.addRequestParam("nickname", nickname);
        request.addRequestParam("sex", male ? "1" : "2");
        request.addRequestParam("age", age);
        request.addRequestParam("address", address);
        request.addRequestParam("phone", phone);
        request.addRequestParam("signature", signature);
        return context(request, Void.class);
    }

    /** The order of MSmartUserManagerProxy.modifyUserMobile: the user, the new mobile, its SMS code. */
    public RequestContext<Void> getModifyMobileRequestContext(String userId, String mobile, String verifyCode) {
        HttpRequest request = getBaseLoginedRequest(URL_MODIFY_MOBILE);
        request.addRequestParam("userId", userId);
        request.addRequestParam("mobile", mobile);
        request.addRequestParam("verifyCode", verifyCode);
        return context(request, Void.class);
    }

    /**
     * new File(imagePath) does not check that the path exists, and a null path throws
     * NullPointerException here.
     */
    public RequestContext<UserPicUploadResult> getUploadUserAvatarContext(String imagePath) {
        HttpRequest request = getBaseLoginedRequest(URL_UPLOAD_USERPIC);
        // The context is built before the file is attached; keep that order, as the note below on
        // the sign relies on it.
        RequestContext<UserPicUploadResult> context = context(request, UserPicUploadResult.class);
        // the file is not part of the sign
        request.addRequestFileParam("file", new File(imagePath));
        return context;
    }

    public RequestContext<CheckFirmwareResult> getCheckFirmwareContext(String mac) {
        HttpRequest request = getBaseLoginedRequest(URL_CHECK_FIRMWARE_VERSION);
        // The device is named by its mac as given; nothing here normalises its format.
        request.addRequestParam("mac", mac);
        return context(request, CheckFirmwareResult.class);
    }
}
