/*
 * Handles the signed-in user's account: registration, login, logout, password and profile changes,
 * push token and firmware checks. Most methods build a request context from the single UserRequest
 * and submit it with a callback object that wraps this instance and the caller's callback, so each
 * result arrives through that object. The login variants, phone-based password reset and firmware
 * check instead run a task on AsyncTask.THREAD_POOL_EXECUTOR. The current user ID comes from the
 * SDKContext singleton, and static accessors expose the request and user DAO to code holding an
 * instance.
 */
package com.branoro.msmartsdk.business.impl;

import android.os.AsyncTask;
import android.os.Bundle;

import com.branoro.msmartsdk.access.SDKContext;
import com.branoro.msmartsdk.access.cloud.request.UserRequest;
import com.branoro.msmartsdk.access.dao.DBManager;
import com.branoro.msmartsdk.access.dao.UserDao;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.openapi.MSmartUserManager;
import com.branoro.msmartsdk.openapi.common.MSmartCallback;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;

import unnamed.UserVoidResponseCallback;
import unnamed.UserVoidResponseCallbackAlt;
import unnamed.UserInfoCallback;
import unnamed.UpdateMobileCallback;
import unnamed.UserUpdateVoidCallback;
import unnamed.UpdateUserInfoCallback;
import unnamed.UploadUserPicCallback;
import unnamed.HttpResultCallback;
import unnamed.CheckFirmwareTask;
import unnamed.SessionLoginTask;
import unnamed.HttpCompletionCallback;
import unnamed.HttpVoidCallback;
import unnamed.LoginIdLoginTask;
import unnamed.ThirdTokenLoginTask;
import unnamed.AccountLoginTask;
import unnamed.LogoutCallback;
import unnamed.HttpFailureForwardingCallback;
import unnamed.ResetMobilePasswordTask;

public class MSmartUserManagerImpl implements MSmartUserManager {
	public static final String TAG = "MSmartUserManagerImpl";

	/**
	 * One UserRequest serves every call below, and each call asks it for a fresh request context.
	 */
	private UserRequest userRequest = new UserRequest();
	private UserDao userDao = DBManager.getInstance().getUserDao();

	/**
	 * Gives code holding an instance, such as the tasks and callbacks built with this, access to
	 * the private request object.
	 */
	public static UserRequest getUserRequest(MSmartUserManagerImpl impl) {
		return impl.userRequest;
	}


	/**
	 * Gives the same code access to the user DAO taken from DBManager.
	 */
	public static UserDao getUserDao(MSmartUserManagerImpl impl) {
		return impl.userDao;
	}

    @Override
    public void getVerifyCodeBySMS(String phoneNum, String countryCode, MSmartCallback callback) {
        userRequest.getVerifyCodeRequestContext(phoneNum, countryCode).submitRequest(new UserVoidResponseCallback(this, callback));
    }

	@Override
	public void registerWithMobileNum(String account, final String password, final String verifyCode, final String appType, final MSmartCallback callback) {

		// The request context takes verifyCode and appType before password, which is not this
		// method's parameter order.
		userRequest.getMobileRegisterRequestContext(account, verifyCode, appType, password).submitRequest(new HttpCompletionCallback(this, callback));
	}

	@Override
	public void registerWithEmail(String account, String password, String appType, MSmartCallback callback) {
		userRequest.getUserEmailRegisterRequestContext(account, appType, password).submitRequest(new HttpVoidCallback(this, callback));
	}

	@Override
	public void loginWithAccount(final String account, final String password, Bundle appInfo, MSmartCallback callback) {
		// Login runs as a task on the shared AsyncTask pool rather than through a request
		// callback, and reports only through the given callback.
		new LoginIdLoginTask(this, account, password, appInfo, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	public void loginWithThirdUser(String nickname, String account, int accountType, Bundle appInfo, MSmartDataCallback<Bundle> callback) {
		new ThirdTokenLoginTask(this, nickname, account, accountType, appInfo, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	public void loginSDKWithAccount(String account, String plainPassword, String appType, Bundle appInfo, MSmartDataCallback<Bundle> callback) {
		new AccountLoginTask(this, account, plainPassword, appType, appInfo, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	public void logout() {
		// The caller gets no result. The response goes only to LogoutCallback, which is built from
		// this instance.
		userRequest.getLogoutRequestContext().submitRequest(new LogoutCallback(this));
	}

	@Override
	public String getUserID() {
		// Read from the SDKContext singleton, not from the user DAO.
		return SDKContext.getInstance().getUserID();
	}

	@Override
	public void resetPwdByEmail(String email, MSmartCallback callback){
		userRequest.getResetEmailPwdRequestContext(email).submitRequest(new HttpFailureForwardingCallback(this, callback));
	}

	@Override
	public void resetPwdByPhone(String verifyCode, String phoneNum, String newPwd, MSmartCallback callback) {
		// The task takes verifyCode, phoneNum and newPwd, in the same order as this method's
		// parameters.
		new ResetMobilePasswordTask(this, verifyCode, phoneNum, newPwd, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	public void modifyPassword(String oldPwd, String newPwd, MSmartCallback callback) {
		userRequest.getModifyPasswordRequestContext(oldPwd, newPwd).submitRequest(new UserVoidResponseCallbackAlt(this, callback));
	}

	@Override
	public void searchUserByAccount(String account, MSmartDataCallback<Bundle> callback) {
		userRequest.getSearchUserAccountRequestContext(account).submitRequest(new UserInfoCallback(this, callback));
	}

	@Override
	public void modifyUserMobile(String newPhoneNum, String countryCode, String verifyCode, MSmartCallback callback) {
		// The country code goes both to the request and to UpdateMobileCallback, so the callback
		// has it when the response arrives.
		userRequest.getModifyMobileRequestContext(newPhoneNum, countryCode, verifyCode).submitRequest(new UpdateMobileCallback(this, countryCode, callback));
	}

	@Override
	public void updateUserSession(MSmartCallback callback) {
		userRequest.getUpdateSessionContext().submitRequest(new UserUpdateVoidCallback(this, callback));
	}

	@Override
	public void modifyUserInfo(String uid, boolean gender, String age, String nickName, String signature, String province, MSmartCallback callback) {
		// Every profile field is passed both to the request and to UpdateUserInfoCallback, which
		// receives the same values along with the response.
		userRequest.getModifyUserInfoContext(uid, gender, age, nickName, signature, province).submitRequest(new UpdateUserInfoCallback(this, uid, gender, age, nickName, signature, province, callback));
	}

	@Override
	public void uploadUserProfilePhoto(String imagePath, MSmartDataCallback<Bundle> callback) {
		userRequest.getUploadUserAvatarContext(imagePath).submitRequest(new UploadUserPicCallback(this, callback));
	}

     @Override
    public void updatePushToken(String token, MSmartCallback callback) {
        userRequest.getUpdatePushTokenContext(token).submitRequest(new HttpResultCallback(this, callback));
    }

	@Override
	public void checkOTAFirmware(String macAddr, MSmartDataCallback<Bundle> mSmartDataCallback) {
		LogUtils.d(TAG, "checkOTAFirmware version:" + macAddr);
		// The MAC address is logged before the firmware check task is started.
		new CheckFirmwareTask(this, macAddr, mSmartDataCallback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	public void loginWithSession(final String phoneNum, final String appSession,final String appType, final MSmartCallback callback) {
		// The task takes appType before appSession, the reverse of this method's parameter order.
		new SessionLoginTask(this,phoneNum,appType, appSession, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

}
