/*
 * Adapter between the app's account view model and the SDK's user manager. Each public method
 * forwards a login, registration, verify-code, password or profile request to the user manager. It
 * passes either the caller's MSmartCallback or a wrapper callback that receives this adapter. The
 * nested event classes carry success or failure results, each built on BaseAsyncCallBackEvent with
 * an event code of 0. The user manager is looked up in initialize, which must run before any
 * request, as the constructor ensures. SDK notifications arrive through onSDKEventNotify, which
 * reacts to one event code by logging out.
 */
package com.branoro.msmartsdk.b2blibs.slk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.branoro.msmartsdk.b2blibs.common.Util;
import com.branoro.msmartsdk.b2blibs.viewmodel.AccountVM;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.openapi.MSmartSDK;
import com.branoro.msmartsdk.openapi.MSmartUserManager;
import com.branoro.msmartsdk.openapi.common.MSmartCallback;
import com.branoro.msmartsdk.openapi.event.MSmartEvent;

import unnamed.AccountLoginCallback;
import unnamed.VerifyCodeCallback;
import unnamed.ResetPasswordCallback;
import unnamed.ResetPasswordAltCallback;
import unnamed.SearchAccountCallback;
import unnamed.ModifyPasswordCallback;
import unnamed.ModifyUserInfoCallback;
import unnamed.ModifyUserProfileCallback;
import unnamed.AccountLoginWithAccountCallback;
import unnamed.UpdateSessionCallback;
import unnamed.UpdatePushTokenCallback2;
import unnamed.UpdatePushTokenCallback;
import unnamed.RegisterEmailCallback;
import unnamed.RegisterMobileCallback;
import unnamed.GetVerifyCodeCallback;
import unnamed.VerifyCodeRequestCallback;

public class AccountSLKAdapter extends BaseSLKAdapter {

    private static final String logTag = AccountSLKAdapter.class.getSimpleName();


    public static String getLogTag() {
        return logTag;
    }

    /**
     * Fetched from the SDK singleton in initialize and null until then, so every forwarding method
     * depends on initialize having run.
     */
    private MSmartUserManager userManager;

    /**
     * Calls initialize directly, so an instance can forward requests as soon as construction
     * returns; a subclass override of initialize would run before that subclass's own field
     * initializers.
     */
    public AccountSLKAdapter() {
        initialize();
    }

    @Override
    public void initialize() {
        // Base setup runs first, then the user manager is fetched under the key user_manager. The
        // cast throws ClassCastException if the SDK returns another type under that key.
        super.initialize();
        userManager = (MSmartUserManager) MSmartSDK.getInstance().getSDKManager("user_manager");
    }

    /**
     * Sends device details (model, OS release, app version) along with the credentials. The result
     * goes to AccountLoginCallback.
     */
    public void loginWithAccount(final String account, final String password, Context context, final AccountVM.OnLoginCallBack callback) {
        // The device details are gathered before the request; appVNum may be null if the package
        // lookup fails.
        final Bundle bundle = buildPhoneInfoBundle(context);
        final String pushToken = null;
        if (!TextUtils.isEmpty(pushToken)) {
            bundle.putString("pushToken", pushToken);
        }

        userManager.loginWithAccount(account, password, bundle, new AccountLoginCallback(this, callback));
    }

    /**
     * Same as the overload above, but the token is added only when non-empty, so null and "" both
     * leave the key out. The result goes to AccountLoginWithAccountCallback.
     */
    public void loginWithAccount(final String account, final String password, String pushToken, Context context, final AccountVM.OnLoginCallBack callback) {
        final Bundle bundle = buildPhoneInfoBundle(context);
        if (!TextUtils.isEmpty(pushToken)) {
            bundle.putString("pushToken", pushToken);
        }

        userManager.loginWithAccount(account, password, bundle, new AccountLoginWithAccountCallback(this, callback));
    }

    public void logout() {
        userManager.logout();
    }

    public void updateSession(final AccountVM.OnAccountCallBack callback) {
        userManager.updateUserSession(new UpdateSessionCallback(this, callback));
    }

    /**
     * Without a caller callback the result goes to UpdatePushTokenCallback2. The overload
     * below reports through UpdatePushTokenCallback to the caller.
     */
    public void updatePushToken(String pushToken) {
        userManager.updatePushToken(pushToken, new UpdatePushTokenCallback2(this));
    }

    public void updatePushToken(String pushToken, final AccountVM.OnAccountCallBack callback) {
        userManager.updatePushToken(pushToken, new UpdatePushTokenCallback(this, callback));
    }

    public void registerWithEmail(String email, String password, String authCode) {
        // No caller callback is taken here, so RegisterEmailCallback, built with this adapter, is
        // the only callback passed.
        userManager.registerWithEmail(email, password, authCode, new RegisterEmailCallback(this));
    }

    public void registerWithEmail(String email, String password, String authCode, MSmartCallback callback) {
        // The caller's MSmartCallback goes straight to the user manager, bypassing
        // RegisterEmailCallback, so whatever that wrapper does with this adapter does not happen
        // on this path.
        userManager.registerWithEmail(email, password, authCode, callback);
    }

    public void registerWithMobileNumber(String mobile, String password, String authCode, String countryCode) {
        userManager.registerWithMobileNum(mobile, password, authCode, countryCode, new RegisterMobileCallback(this));
    }

    public void registerWithMobileNumber(String mobile, String password, String authCode, String countryCode, MSmartCallback callback) {
        // As with email, this overload passes the caller's callback through unwrapped, so
        // RegisterMobileCallback is not involved.
        userManager.registerWithMobileNum(mobile, password, authCode, countryCode, callback);
    }

    /**
     * The three verify-code requests differ in the type string and the callback class that
     * receives the result; only the register request hands the result on to a caller's callback.
     */
    public void getRegisterVerifyCode(String mobile, final AccountVM.OnGetVerifyCodeCallBack callback) {
        userManager.getVerifyCodeBySMS(mobile, "1", new GetVerifyCodeCallback(this, callback));
    }

    public void getModifyPasswordVerifyCode(String mobile) {
        userManager.getVerifyCodeBySMS(mobile, "2", new VerifyCodeRequestCallback(this));
    }

    public void getBindAccountVerifyCode(String mobile) {
        userManager.getVerifyCodeBySMS(mobile, "3", new VerifyCodeCallback(this));
    }

    public void resetPwdByPhone(String mobile, String code, String newPassword) {
        // The phone reset takes no caller callback; its outcome goes only to
        // ResetPasswordCallback.
        userManager.resetPwdByPhone(mobile, code, newPassword, new ResetPasswordCallback(this));
    }

    public void resetPwdByEmail(String email) {
        // The email reset needs only the address and reports through ResetPasswordAltCallback, a
        // different class from the one the phone reset uses.
        userManager.resetPwdByEmail(email, new ResetPasswordAltCallback(this));
    }

    public void searchUserByAccount(String account, final AccountVM.OnGetUserInfoCallBack callback) {
        userManager.searchUserByAccount(account, new SearchAccountCallback(this, callback));
    }

    public void modifyPassword(String oldPassword, String newPassword, final AccountVM.OnModifyPasswordCallBack callback) {
        userManager.modifyPassword(oldPassword, newPassword, new ModifyPasswordCallback(this, callback));
    }

    public void modifyUserInfo(String nickName, boolean isEmptyAvatarPic, String profilePicUrl, String email, String mobile, String gender,
                               SLKAccountBean bean, final AccountVM.OnModifyUserInfoCallBack callback) {
        // The SLKAccountBean goes to the callback wrapper, not to the user manager, which receives
        // only the individual fields.
        userManager.modifyUserInfo(nickName, isEmptyAvatarPic, profilePicUrl, email, mobile, gender, new ModifyUserInfoCallback(this, bean, callback));
    }

    public void uploadUserProfilePhoto(String filePath, final AccountVM.OnModifyUserProfileCallBack callback) {
        userManager.uploadUserProfilePhoto(filePath, new ModifyUserProfileCallback(this, callback));
    }

    /**
     * Builds the bundle that both login overloads send: phoneModel comes from Build.MODEL,
     * phoneSysVNum from Build.VERSION.RELEASE and appVNum from this app's version name, which is
     * stored even when it is null.
     */
    private static Bundle buildPhoneInfoBundle(Context context) {
        Bundle bundle = new Bundle();
        bundle.putString("phoneModel", android.os.Build.MODEL);
        bundle.putString("phoneSysVNum", android.os.Build.VERSION.RELEASE);
        bundle.putString("appVNum", getAppVersion(context));
        return bundle;
    }

    /**
     * Reads versionName from this app's own package. On NameNotFoundException it logs the error
     * and returns null, so the caller gets null rather than an exception.
     */
    private static String getAppVersion(Context context) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo = null;
        String version = null;
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.e(e.toString());
        }
        return version;
    }

    /**
     * Carries the isKickedOut flag; toString prints the flag and then Object's identity string.
     */
    public static class NotifyLogoutEvent {
        private boolean isKickedOut;

        public NotifyLogoutEvent(boolean isKickedOut) {
            this.isKickedOut = isKickedOut;
        }

        public boolean isKickedOut() {
            return isKickedOut;
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("NotifyLogoutEvent{");
            sb.append(" isKickedOut=").append(isKickedOut).append(" | ");
            sb.append(" this=").append(super.toString());
            sb.append('}');
            return sb.toString();
        }
    }

    @Override
    public void onSDKEventNotify(MSmartEvent event) {
        // Only the code below is acted on; every other code falls to default and is ignored.
        switch (event.getEventCode()) {
            // the same account has logged in elsewhere
            case 24608:
                LogUtils.i(logTag, String.format("收到用户重复登录推送. event = %s",
                        Util.convertMSmartEventToString(event)));
                // Reacts through the same logout method the app calls, which forwards to the user
                // manager.
                logout();
                break;
            default:
                break;
        }
    }

    /**
     * The success constructor reads profilePicUrl from the result bundle, so the bundle must be
     * non-null. The failure constructor leaves picUrl null and records the error.
     */
    public static class ModifyUserProfileEvent extends BaseAsyncCallBackEvent {
        private String picUrl;

        public ModifyUserProfileEvent(Bundle bundle) {
            super(0L);
            this.picUrl = bundle.getString("profilePicUrl");
        }

        public ModifyUserProfileEvent(int errorCode, String errorMessage) {
            super(errorCode, errorMessage, 0L);
        }

        public String getPicUrl() {
            return picUrl;
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("ModifyUserPicEvent{");
            sb.append(" picUrl='").append(picUrl).append("' | ");
            sb.append(" this=").append(super.toString());
            sb.append('}');
            return sb.toString();
        }
    }

    /**
     * Carries nothing beyond the base success or error fields.
     */
    public static class ModifyUserInfoEvent extends BaseAsyncCallBackEvent {
        public ModifyUserInfoEvent() {
            super(0L);
        }

        public ModifyUserInfoEvent(int errorCode, String errorMessage) {
            super(errorCode, errorMessage, 0L);
        }
    }

    public static class ModifyPasswordEvent extends BaseAsyncCallBackEvent {
        private String newPassword;

        public ModifyPasswordEvent(String newPassword) {
            super(0L);
            // The new password is kept only on success; after a failure it stays null.
            this.newPassword = newPassword;
        }

        public ModifyPasswordEvent(int errorCode, String errorMessage) {
            super(errorCode, errorMessage, 0L);
        }

        public String getNewPassword() {
            return newPassword;
        }

        /**
         * toString leaves the new password out and prints only the base fields.
         */
        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("ModifyPasswordEvent{");
            sb.append(" this=").append(super.toString());
            sb.append('}');
            return sb.toString();
        }
    }

    public static class SearchUserEvent extends BaseAsyncCallBackEvent {
        private String account;
        private SLKAccountBean accountBean;

        /**
         * Success wraps the result bundle in a new SLKAccountBean. Failure leaves accountBean null
         * but still keeps the searched account, so the result can be matched to the request either
         * way.
         */
        public SearchUserEvent(String account, Bundle bundle) {
            super(0L);
            this.account = account;
            accountBean = new SLKAccountBean(bundle);
        }

        public SearchUserEvent(String account, int errorCode, String errorMessage) {
            super(errorCode, errorMessage, 0L);
            this.account = account;
        }

        public SLKAccountBean getAccountBean() {
            return accountBean;
        }

        public String getAccount() {
            return account;
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("SearchUserEvent{");
            sb.append(" account='").append(account).append("' | ");
            sb.append(" accountBean=").append(accountBean).append(" | ");
            sb.append(" this=").append(super.toString());
            sb.append('}');
            return sb.toString();
        }
    }

    /**
     * This event and GetVerifyCodeEvent carry only the base success or error fields.
     */
    public static class ResetPasswordEvent extends BaseAsyncCallBackEvent {
        public ResetPasswordEvent() {
            super(0L);
        }

        public ResetPasswordEvent(int errorCode, String errorMessage) {
            super(errorCode, errorMessage, 0L);
        }
    }

    public static class GetVerifyCodeEvent extends BaseAsyncCallBackEvent {
        public GetVerifyCodeEvent() {
            super(0L);
        }

        public GetVerifyCodeEvent(int errorCode, String errorMessage) {
            super(errorCode, errorMessage, 0L);
        }
    }

    public static class RegisterStatusEvent extends BaseAsyncCallBackEvent {
        private String account;
        private String password;

        /**
         * Success keeps the account and the password; the failure constructor keeps only the
         * account, leaving password null.
         */
        public RegisterStatusEvent(String account, String password) {
            super(0L);
            this.account = account;
            this.password = password;
        }

        public RegisterStatusEvent(int errorCode, String errorMessage, String account) {
            super(errorCode, errorMessage, 0L);
            this.account = account;
        }

        public String getAccount() {
            return account;
        }

        public String getPassword() {
            return password;
        }

        /**
         * toString prints the account but never the password.
         */
        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("RegisterStatusEvent{");
            sb.append(" account='").append(account).append("' | ");
            sb.append(" this=").append(super.toString());
            sb.append('}');
            return sb.toString();
        }
    }

    /**
     * Both constructors keep the account and the password, but only success sets userId, so
     * getUserID returns null after a failure. toString prints the account and user id but not the
     * password.
     */
    public static class LoginEvent extends BaseAsyncCallBackEvent {
        private String account;
        private String password;
        private String userId;

        public LoginEvent(String account, String password, String userId) {
            super(0L);
            this.account = account;
            this.password = password;
            this.userId = userId;
        }

        public LoginEvent(String account, String password, int errorCode, String errorMessage) {
            super(errorCode, errorMessage, 0L);
            this.account = account;
            this.password = password;
        }

        public String getUserID() {
            return userId;
        }

        public String getAccount() {
            return account;
        }

        public String getPassword() {
            return password;
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("LoginEvent{");
            sb.append(" account='").append(account).append("' | ");
            sb.append(" userID='").append(userId).append("' | ");
            sb.append(" this=").append(super.toString());
            sb.append('}');
            return sb.toString();
        }
    }

}
