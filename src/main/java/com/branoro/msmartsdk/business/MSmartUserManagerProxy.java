/*
 * Wraps an MSmartUserManagerImpl so that each user-account call is checked on the caller's thread
 * and then run on the Android main thread. Argument checks throw IllegalArgumentException
 * synchronously, so a bad call fails in the caller rather than inside a posted task. Calls already
 * on the main thread go straight to the wrapped manager. Calls from other threads become a task
 * object, built from this proxy and the same arguments, posted to a Handler bound to the main
 * looper. Session-bound operations first pass through checkLoggedIn, which reads the login flag
 * held by the SDKContext singleton and reports failure through the callback instead of throwing.
 */
package com.branoro.msmartsdk.business;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.branoro.msmartsdk.access.SDKContext;
import com.branoro.msmartsdk.access.common.RegularUtils;
import com.branoro.msmartsdk.access.common.Utils;
import com.branoro.msmartsdk.business.impl.MSmartUserManagerImpl;
import com.branoro.msmartsdk.openapi.MSmartUserManager;
import com.branoro.msmartsdk.openapi.common.MSmartCallback;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;

import java.io.File;

import unnamed.VerifyCodeSmsTask;
import unnamed.ModifyPasswordTask;
import unnamed.SearchUserTask;
import unnamed.ModifyUserMobileTask;
import unnamed.UpdateUserSessionTask;
import unnamed.ModifyUserInfoTask;
import unnamed.UploadProfilePhotoTask;
import unnamed.UpdatePushTokenTask;
import unnamed.CheckOtaFirmwareTask;
import unnamed.LoginWithSessionTask;
import unnamed.RegisterMobileTask;
import unnamed.RegisterEmailTask;
import unnamed.LoginAccountTask;
import unnamed.LoginThirdUserTask;
import unnamed.LoginSdkAccountTask;
import unnamed.LogoutTask;
import unnamed.NotLoggedInErrorTask2;
import unnamed.ResetPwdEmailTask;
import unnamed.ResetPwdPhoneTask;

/**
 * Implements the same MSmartUserManager interface as the object it wraps, so callers can hold it
 * in place of the implementation.
 */
public class MSmartUserManagerProxy implements MSmartUserManager {

    /**
     * Bound to the main looper when the proxy is built, so tasks posted from any thread run on the
     * main thread in the order they were posted.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Created once in the constructor and never reassigned; every operation that passes its checks
     * ends up here or in a task that received this proxy.
     */
    private final MSmartUserManager userManager;


    public MSmartUserManagerProxy() {
        this.userManager = new MSmartUserManagerImpl();
    }

    /**
     * Static accessor for the wrapped manager of a given proxy; the proxy argument must not be
     * null, since its field is read directly.
     */
    public static MSmartUserManager getDelegate(MSmartUserManagerProxy proxy){
        return proxy.userManager;
    }


    @Override
    public void getVerifyCodeBySMS(String mobilePhone, String type, MSmartCallback callback) {
        // RegularUtils.checkMobileNumber decides which phone formats are accepted; a rejected
        // number, an empty type or a null callback throws before anything is dispatched.
        if (!RegularUtils.checkMobileNumber(mobilePhone) || TextUtils.isEmpty(type) || callback == null){
            throw new IllegalArgumentException("Illegal params:" + mobilePhone + " type:" + type);
        }

        // The main-thread branch calls the wrapped manager synchronously; the other branch only
        // posts a task carrying the same arguments, so from a worker thread this method returns
        // before that task runs.
        if (Utils.isMainThread()){
            userManager.getVerifyCodeBySMS(mobilePhone, type, callback);
        }else{
            mainHandler.post(new VerifyCodeSmsTask(this, mobilePhone, type, callback));
        }
    }

    @Override
    public void registerWithMobileNum(String phone, String password, String code, String userName, MSmartCallback callback) {
        // userName is not checked and may be null or empty; phone, password, code and callback are
        // required.
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(password) || TextUtils.isEmpty(code) || callback == null){
            throw new IllegalArgumentException("Illegal params!");
        }

        if (Utils.isMainThread()){
            userManager.registerWithMobileNum(phone, password, code, userName, callback);
        }else{
            mainHandler.post(new RegisterMobileTask(this,phone, password, code, userName, callback));
        }
    }

    @Override
    public void registerWithEmail(String email, String password, String userName, MSmartCallback callback) {
        // userName is optional here as well; only email, password and callback are validated.
        if (TextUtils.isEmpty(email) || TextUtils.isEmpty(password) || callback == null){
            throw new IllegalArgumentException("Illegal params!");
        }

        if (Utils.isMainThread()){
            userManager.registerWithEmail(email, password, userName, callback);
        }else{
            mainHandler.post(new RegisterEmailTask(this, email, password, userName, callback));
        }
    }

    @Override
    public void loginWithAccount(String userAccount, String password, Bundle bundle, MSmartCallback callback) {
        // bundle may be null; it is handed on unchanged to the wrapped manager or the posted task.
        if (TextUtils.isEmpty(userAccount) || TextUtils.isEmpty(password) || callback == null){
            throw new IllegalArgumentException("Illegal params!");
        }

        if (Utils.isMainThread()){
            userManager.loginWithAccount(userAccount, password, bundle, callback);
        }else{
            mainHandler.post(new LoginAccountTask(this, userAccount, password, bundle, callback));
        }
    }

    @Override
    public void loginWithThirdUser(String token, String userID, int thirdType, Bundle bundle, MSmartDataCallback<Bundle> callback) {
        // thirdType is a plain int and is not range-checked; bundle may be null.
        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(userID) || callback == null){
            throw new IllegalArgumentException("Illegal params!");
        }

        if (Utils.isMainThread()){
            userManager.loginWithThirdUser(token, userID, thirdType, bundle, callback);
        }else{
            mainHandler.post(new LoginThirdUserTask(this, token, userID, thirdType, bundle, callback));
        }
    }

    @Override
    public void loginSDKWithAccount(String userAccount, String type, String password, Bundle extras, MSmartDataCallback<Bundle> callback) {
        // type and extras are not validated and may be null; only account, password and callback
        // are required.
        if (TextUtils.isEmpty(userAccount) || TextUtils.isEmpty(password) || callback == null){
            throw new IllegalArgumentException("Illegal params!");
        }

        if (Utils.isMainThread()){
            userManager.loginSDKWithAccount(userAccount, type, password, extras, callback);
        }else{
            mainHandler.post(new LoginSdkAccountTask(this, userAccount, type, password, extras, callback));
        }
    }

    @Override
    public void logout() {
        // Takes no arguments and no callback, so there is nothing to validate and no login check,
        // but it still follows the main-thread dispatch rule.
        if (Utils.isMainThread()){
            userManager.logout();
        }else{
            mainHandler.post(new LogoutTask(this));
        }
    }

    @Override
    public String getUserID() {
        // Unlike the other methods, this read is not moved to the main thread; it runs on whatever
        // thread calls it and returns the wrapped manager's value directly.
        return userManager.getUserID();
    }

    @Override
    public void resetPwdByEmail(String email, MSmartCallback callback) {
        if (TextUtils.isEmpty(email) || callback == null){
            throw new IllegalArgumentException("Illegal params!");
        }

        if (Utils.isMainThread()){
            userManager.resetPwdByEmail(email, callback);
        }else{
            mainHandler.post(new ResetPwdEmailTask(this, email, callback));
        }
    }

    @Override
    public void resetPwdByPhone(String phone, String email, String password, MSmartCallback callback) {
        // phone, email and password must all be non-empty, along with a non-null callback.
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(email) || TextUtils.isEmpty(password)|| callback == null){
            throw new IllegalArgumentException("Illegal params!");
        }

        if (Utils.isMainThread()){
            userManager.resetPwdByPhone(phone, email, password, callback);
        }else{
            mainHandler.post(new ResetPwdPhoneTask(this,phone, email, password, callback));
        }
    }

    @Override
    public void modifyPassword(String oldPwd, String newPwd, MSmartCallback callback) {
        if (TextUtils.isEmpty(oldPwd) || TextUtils.isEmpty(newPwd) || callback == null){
            throw new IllegalArgumentException("Illegal params!");
        }

        // Arguments are checked before login, so invalid input throws even when no user is logged
        // in; when checkLoggedIn returns false the error has already gone to the callback and
        // nothing else is dispatched.
        if (checkLoggedIn(callback)){

            if (Utils.isMainThread()){
                userManager.modifyPassword(oldPwd, newPwd, callback);
            }else{
                mainHandler.post(new ModifyPasswordTask(this,oldPwd, newPwd, callback));
            }
        }
    }

    @Override
    public void searchUserByAccount(String userAccount, MSmartDataCallback<Bundle> callback) {
        if (TextUtils.isEmpty(userAccount) || callback == null){
            throw new IllegalArgumentException("Illegal params!");
        }

        if (checkLoggedIn(callback)){

            if (Utils.isMainThread()){
                userManager.searchUserByAccount(userAccount, callback);
            }else{
                mainHandler.post(new SearchUserTask(this, userAccount, callback));
            }
        }
    }

    @Override
    public void modifyUserMobile(String userID, String mobile, String verifyCode, MSmartCallback callback) {
        // userID is supplied by the caller rather than taken from getUserID, and must be non-empty
        // together with mobile and verifyCode.
        if (TextUtils.isEmpty(userID) || TextUtils.isEmpty(mobile) || TextUtils.isEmpty(verifyCode)|| callback == null){
            throw new IllegalArgumentException("Illegal params!");
        }

        if (checkLoggedIn(callback)){

            if (Utils.isMainThread()){
                userManager.modifyUserMobile(userID, mobile, verifyCode, callback);
            }else{
                mainHandler.post(new ModifyUserMobileTask(this, userID, mobile, verifyCode, callback));
            }
        }
    }

    @Override
    public void updateUserSession(MSmartCallback callback) {
        // Only the callback is required; the session update is gated on being logged in.
        if (callback == null){
            throw new IllegalArgumentException("Illegal params!");
        }

        if (checkLoggedIn(callback)){

            if (Utils.isMainThread()){
                userManager.updateUserSession(callback);
            }else{
                mainHandler.post(new UpdateUserSessionTask(this, callback));
            }
        }
    }

    @Override
    public void modifyUserInfo(String userID, boolean sex, String age, String userName, String phone, String address, MSmartCallback callback) {
        // Only the callback is validated; userID, age, userName, phone and address may be null or
        // empty and are forwarded as given, and sex is a plain boolean.
        if (callback == null){
            throw new IllegalArgumentException("Illegal params!");
        }

        if (checkLoggedIn(callback)){

            if (Utils.isMainThread()){
                userManager.modifyUserInfo(userID, sex, age, userName, phone, address, callback);
            }else{
                mainHandler.post(new ModifyUserInfoTask(this, userID, sex, age, userName, phone, address, callback));
            }
        }
    }

    @Override
    public void uploadUserProfilePhoto(String filePath, MSmartDataCallback<Bundle> callback) {
        if (TextUtils.isEmpty(filePath) || callback == null){
            throw new IllegalArgumentException("Illegal params!");
        }

        // The login check runs before the file checks, so when no user is logged in a missing or
        // oversized file raises no exception and only the not-logged-in error reaches the
        // callback.
        if (checkLoggedIn(callback)){

            // The file is examined on the calling thread, before any dispatch, so these exceptions
            // also reach a worker-thread caller directly.
            File imageFile = new File(filePath);
            if (!imageFile.exists()){
                throw new IllegalArgumentException("File not exists!");
            }
            // The limit is 200 * 1024 = 204800 bytes: a file of exactly 204800 bytes passes, one
            // of 204801 bytes throws.
            if (imageFile.length() > 200 * 1024){
                throw new IllegalArgumentException("Image size exceeds the maximum!");
            }

            if (Utils.isMainThread()){
                userManager.uploadUserProfilePhoto(filePath, callback);
            }else{
                mainHandler.post(new UploadProfilePhotoTask(this, filePath, callback));
            }
        }
    }

    @Override
    public void updatePushToken(String pushToken, MSmartCallback callback) {
        // pushToken must be non-empty and the callback non-null before the login check is reached.
        if (TextUtils.isEmpty(pushToken) || callback == null){
            throw new IllegalArgumentException("Illegal params!");
        }

        if (checkLoggedIn(callback)){

            if (Utils.isMainThread()){
                userManager.updatePushToken(pushToken, callback);
            }else{
                mainHandler.post(new UpdatePushTokenTask(this, pushToken, callback));
            }
        }
    }

    @Override
    public void checkOTAFirmware(String deviceInfo, MSmartDataCallback<Bundle> callback) {
        // Only deviceInfo is validated here; the callback is not, and a null callback still
        // reaches checkLoggedIn, which then skips the error report.
        if (TextUtils.isEmpty(deviceInfo) ){
            throw new IllegalArgumentException("Illegal params!");
        }

        if (checkLoggedIn(callback)){

            if (Utils.isMainThread()){
                userManager.checkOTAFirmware(deviceInfo, callback);
            }else{
                mainHandler.post(new CheckOtaFirmwareTask(this, deviceInfo, callback));
            }
        }
    }

    @Override
    public void loginWithSession(String userAccount, String password, String sessionId, MSmartCallback callback) {
        // All three credentials, including sessionId, are required; no login check is made before
        // this call.
        if (TextUtils.isEmpty(userAccount) ||TextUtils.isEmpty(password) || TextUtils.isEmpty(sessionId)|| callback == null){
            throw new IllegalArgumentException("Illegal params!");
        }

        if (Utils.isMainThread()){
            userManager.loginWithSession(userAccount, password, sessionId, callback);
        }else{
            mainHandler.post(new LoginWithSessionTask(this, userAccount, password, sessionId, callback));
        }
    }

    /**
     * Returns true only when SDKContext reports a logged-in user. Otherwise it reports the failure
     * and returns false: on the main thread it calls onError with code 5889 directly, on other
     * threads it posts a task built from this proxy and the callback. A null callback is allowed
     * and just gets no report.
     */
    private boolean checkLoggedIn(MSmartErrorCallback callback){
        if (!SDKContext.getInstance().isLogined()){

            if (callback != null){
                if (Utils.isMainThread()){
                    callback.onError(new MSmartErrorMessage(5889, "User not login, please login first!", null));
                }else{
                    mainHandler.post(new NotLoggedInErrorTask2(this, callback));
                }
            }
            return false;
        }else{
            return true;
        }
    }
}
