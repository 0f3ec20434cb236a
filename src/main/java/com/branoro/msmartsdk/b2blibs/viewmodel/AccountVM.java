/*
 * Keeps one process-wide account session (a login state, the current account bean and several
 * listener sets) and passes account operations on to an AccountSLKAdapter built in initialize. A
 * login moves the state from LOGOUT or LOGIN to LOGGING and tells the login listeners. It then
 * hands the adapter a wrapping callback, which later sets LOGIN or LOGOUT and notifies the
 * listeners before the caller's own callback runs. Register, verify-code, user-search, password
 * and profile calls each record the caller's callback in a field and forward it. initialize must
 * run before any adapter-backed call, because the adapter is null until then.
 */
package com.branoro.msmartsdk.b2blibs.viewmodel;

import android.content.Context;
import android.util.SparseArray;

import com.branoro.msmartsdk.b2blibs.common.Error;
import com.branoro.msmartsdk.b2blibs.slk.AccountSLKAdapter;
import com.branoro.msmartsdk.b2blibs.slk.SLKAccountBean;
import com.branoro.msmartsdk.common.utils.LogUtils;

import unnamed.EmailRegisterCallback;
import unnamed.MobileRegisterCallback;

public class AccountVM {

    private static final String TAG = AccountVM.class.getSimpleName();

    /**
     * Null until initialize runs; a second initialize call replaces it with a fresh adapter.
     */
    private AccountSLKAdapter slkAdapter;

    /**
     * Kept from initialize and handed to the adapter by both login overloads.
     */
    private Context context;
    
    /**
     * Created eagerly when the class loads, so getInstance needs no locking and always returns
     * this same object.
     */
    private static AccountVM instance = new AccountVM();

    // login
    private volatile int state = LoginState.LOGOUT;

    public static String getTag(){
        return TAG;
    }


    /**
     * Integer codes for the state field. login moves it to LOGGING, the wrapping login callback
     * moves it to LOGIN on success or LOGOUT on error, and logout moves it to LOGOUT.
     */
    static final class LoginState {

        public static final int LOGOUT = 1;

        public static final int LOGGING = 2;

        public static final int LOGIN = 3;
        
        private static final int[] VALUES = {
                AccountVM.LoginState.LOGOUT, AccountVM.LoginState.LOGGING, AccountVM.LoginState.LOGIN
        };
        
        protected LoginState() {
            
        }

    }

    public interface OnLoginCallBack {

        void onComplete();

        void onError(Error error);

    }

    public interface OnLoginListener {

        void onLogging();

        void onLogin();

        void onError(Error error);

    }

    /**
     * Keyed by listener.hashCode(). Adding skips a listener whose hash is already present, so two
     * different listeners with equal hash codes cannot both be held. Read by notifyLogging and by
     * the wrapping login callback.
     */
    private volatile SparseArray<OnLoginListener> loginListeners = new SparseArray<OnLoginListener>();

    // logout
    public interface OnLogoutListener {

        void onLogout(boolean isKickedOff);

    }

    /**
     * Filled and emptied by addOnLogoutListener and removeOnLogoutListener, with the same hashCode
     * keying as loginListeners.
     */
    private volatile SparseArray<OnLogoutListener> logoutListeners = new SparseArray<OnLogoutListener>();

    // update
    public interface OnAccountCallBack {

        public void onComplete();

        public void onError(Error error);

    }

    // login account change
    public interface OnLoginAccountChangedListener {

        void onChanged(SLKAccountBean bean);

    }

    /**
     * Same hashCode keying as loginListeners, managed by the add and remove methods for
     * account-change listeners.
     */
    private volatile SparseArray<OnLoginAccountChangedListener> loginAccountChangedListeners = new SparseArray<OnLoginAccountChangedListener>();

    // register
    public interface OnRegisterCallBack {

        void onComplete();

        void onError(Error error);

    }

    /**
     * Holds the callback of the most recent register call from any of the three register methods;
     * each call overwrites it.
     */
    private volatile OnRegisterCallBack registerCallBack;

    // getVerifyCode
    public interface OnGetVerifyCodeCallBack {

        void onComplete();

        void onError(Error error);

    }

    private volatile OnGetVerifyCodeCallBack getVerifyCodeCallBack;

    // getUserInfo
    public interface OnGetUserInfoCallBack {

        void onComplete(SLKAccountBean bean);

        void onError(Error error);

    }

    private volatile OnGetUserInfoCallBack getUserInfoCallBack;

    // modifyPassword
    public interface OnModifyPasswordCallBack {

        void onComplete();

        void onError(Error error);

    }

    private volatile OnModifyPasswordCallBack modifyPasswordCallBack;

    // modifyUserInfo
    public interface OnModifyUserInfoCallBack {

        void onComplete(SLKAccountBean accountBean);

        void onError(Error error);
    }

    private volatile OnModifyUserInfoCallBack modifyUserInfoCallBack;

    /**
     * The current account bean; it starts as null and is read and written through
     * getSLKAccountBean and setSLKAccountBean.
     */
    private volatile SLKAccountBean slkAccountBean;


    private volatile OnModifyUserProfileCallBack modifyUserProfileCallBack;

    public interface OnModifyUserProfileCallBack {

        void onComplete(SLKAccountBean accountBean);

        void onError(Error error);
    }


    /** Singleton **/

    private AccountVM() {
       
    }

    public static AccountVM getInstance() {
        return instance;
    }

    /**
     * Must be called before login, logout, registration or any other method that uses slkAdapter.
     * The stored context is later passed to the adapter by each login call.
     */
    public void initialize(Context context) {
        slkAdapter = new AccountSLKAdapter();
        this.context = context;
    }

    /**
     * True only after a login's wrapping callback reported success, and until logout or a new
     * login attempt changes the state.
     */
    public boolean isLogin() {
        return state == LoginState.LOGIN;
    }

    /**
     * True from the start of a login call until its adapter callback arrives; while it is true,
     * both login overloads refuse new attempts.
     */
    public boolean isLogging() {
        return state == LoginState.LOGGING;
    }

    public boolean isLogout() {
        return state == LoginState.LOGOUT;
    }

    public SLKAccountBean getSLKAccountBean() {
        return slkAccountBean;
    }

    public void setSLKAccountBean(SLKAccountBean slkAccountBean) {
        this.slkAccountBean = slkAccountBean;
    }

    /**
     * Rejects the call only while a login is in progress (LOGGING). From LOGOUT or LOGIN a new
     * attempt starts, and state is set to LOGGING again.
     */
    public void login(String account, String password, OnLoginCallBack callBack) {
        if (state == LoginState.LOGGING) {
            LogUtils.e(TAG, "still logging,could not call login()");
        } else {
            // The state is set and listeners are told before the adapter is called. A result that
            // arrives synchronously can then still move the state on to LOGIN or LOGOUT, instead
            // of being overwritten by LOGGING afterwards.
            state = LoginState.LOGGING;
            notifyLogging();
            // The caller's callback is wrapped so that the state change and the login listeners
            // come first; the caller may pass null.
            slkAdapter.loginWithAccount(account, password,context, loginResult(callBack));
            // Only the account is logged; the password is left out.
            LogUtils.d(TAG, String.format("start login account = %s", account));
        }
    }

    /**
     * Same flow as the three-argument login, with isVerify passed through to the adapter
     * unchanged.
     */
    public void login(String account, String password, String isVerify, OnLoginCallBack callBack) {
        if (state == LoginState.LOGGING) {
            LogUtils.e(TAG, "still logging,could not call login()");
        } else {
            state = LoginState.LOGGING;
            notifyLogging();
            slkAdapter.loginWithAccount(account, password, isVerify,context, loginResult(callBack));
            LogUtils.d(TAG, String.format("start login account = %s", account));
        }
    }

    /**
     * Wraps a login's callback: the state and the login listeners are told first.
     */
    private OnLoginCallBack loginResult(final OnLoginCallBack callBack) {
        return new OnLoginCallBack() {
            @Override
            public void onComplete() {
                // Set before the listeners and the caller run, so any of them calling isLogin()
                // already sees true.
                state = LoginState.LOGIN;
                for (int i = 0; i < loginListeners.size(); ++i) {
                    loginListeners.valueAt(i).onLogin();
                }
                // A null callback is allowed; only the listeners are told then.
                if (callBack != null) {
                    callBack.onComplete();
                }
            }

            @Override
            public void onError(Error error) {
                // An error drops the state back to LOGOUT, so login can be called again.
                state = LoginState.LOGOUT;
                for (int i = 0; i < loginListeners.size(); ++i) {
                    loginListeners.valueAt(i).onError(error);
                }
                if (callBack != null) {
                    callBack.onError(error);
                }
            }
        };
    }

    public boolean autoLogin(){
        if (state == LoginState.LOGIN) {
            LogUtils.e(TAG, "still logging,could not call autoLogin()");
            return false;
        } else {
          return false;


        }
    }



    public void updateSession(OnAccountCallBack back) {
        slkAdapter.updateSession(back);
    }

    public void updatePushToken(String token, OnAccountCallBack back) {
        slkAdapter.updatePushToken(token, back);
    }

    /**
     * The state is set to LOGOUT and the adapter is told to log out.
     */
    public void logout() {
        LogUtils.d(TAG, String.format("logout"));
        // The state changes at once, before the adapter call, and no logout listener is notified
        // here.
        state = LoginState.LOGOUT;
        slkAdapter.logout();
    }

    public void registerWithEmail(String email, String password, String nickName, OnRegisterCallBack callback) {
        // The password is always logged as "***" instead of its value.
        LogUtils.d(TAG, String.format("start register with email = %s | password = %s | nickname = %s | callback = %s",email,"***",nickName,callback));
        this.registerCallBack = callback;
        slkAdapter.registerWithEmail(email, password, nickName,new EmailRegisterCallback(this,callback));
    }

    /**
     * Unlike the four-argument overload, this sends an empty nickname. The callback is kept in
     * registerCallBack and also passed to the adapter.
     */
    public void registerWithEmail(String email, String password, OnRegisterCallBack callback){
        LogUtils.d(TAG, String.format("start register with email = %s | password = %s| callback = %s",email,"***",callback));
        this.registerCallBack = callback;
        slkAdapter.registerWithEmail(email,password,"",new EmailRegisterCallback(this,callback));
     }

    public void registerWithMobileNumber(String number, String password, String verifyCode, String nickName, OnRegisterCallBack callback) {
        LogUtils.d(TAG, String.format("start register with mobile = %s | password = %s | verifyCode = %s | nickname = %s | callback = %s",number,"***",verifyCode,nickName,callback));
        this.registerCallBack = callback;
        // Mobile registration wraps the caller's callback in MobileRegisterCallback, which also
        // receives this instance. The verify code is logged as given, while the password is
        // masked.
        slkAdapter.registerWithMobileNumber(number, password, verifyCode, nickName, new MobileRegisterCallback(this,callback));
    }

    /**
     * The number and the callback go to the adapter. The callback is also kept in
     * getVerifyCodeCallBack and is replaced there by the next call.
     */
    public void getRegisterVerifyCode(String number, OnGetVerifyCodeCallBack callback) {
        LogUtils.d(TAG, String.format("start get verifyCode for register number = %s | callback = %s",number,callback));
        this.getVerifyCodeCallBack = callback;
        slkAdapter.getRegisterVerifyCode(number, callback);
    }

    public void searchUserByAccount(String account, OnGetUserInfoCallBack callback) {
        LogUtils.d(TAG, String.format("start search user info account = %s | callback = %s",account,callback));
        // Replaces any earlier search callback, then forwards the account and the callback
        // unchanged.
        this.getUserInfoCallBack = callback;
        slkAdapter.searchUserByAccount(account, callback);
    }

    public void modifyPassword(String oldPwd, String newPwd, OnModifyPasswordCallBack callback) {
        // Both passwords are masked in the log.
        LogUtils.d(TAG, String.format("modify password : oldPassword = %s | newPassword = %s | callback = %s","***","***",callback));
        this.modifyPasswordCallBack = callback;
        slkAdapter.modifyPassword(oldPwd, newPwd, callback);
    }

    public void modifyUserInfo(SLKAccountBean slkAccountBean, OnModifyUserInfoCallBack callback) {
        LogUtils.d(TAG, String.format("modify user info : bean = %s | callback = %s",slkAccountBean,callback));
        this.modifyUserInfoCallBack = callback;
        // The bean is split into separate fields for the adapter and is also passed whole. Sex
        // becomes a boolean: only the string "1" gives true, and "0" or "2" gives false. The bean
        // and its sex must be non-null, since both are dereferenced here.
        slkAdapter.modifyUserInfo(slkAccountBean.getNickname(), slkAccountBean.getSex().equals("1"), slkAccountBean.getAge(), slkAccountBean.getAddress()
        , slkAccountBean.getPhone(), slkAccountBean.getSignature(), slkAccountBean, callback);
    }

    public void modifyUserProfilePhoto(String picPath, OnModifyUserProfileCallBack callback) {
        LogUtils.d(TAG, String.format("modify user profile : picPath = %s | callback = %s",picPath,callback));
        // Replaces any earlier profile callback; picPath goes to the adapter as given.
        this.modifyUserProfileCallBack = callback;
        slkAdapter.uploadUserProfilePhoto(picPath, callback);
    }

    /* login listener */
    public void addOnLoginListener(OnLoginListener listener) {
        LogUtils.d(TAG, String.format("add listener: %s",listener));
        // Null is ignored, and so is any listener whose hashCode already has an entry, so adding
        // the same listener twice leaves one copy.
        if (listener != null && loginListeners.get(listener.hashCode()) == null) {
            loginListeners.put(listener.hashCode(), listener);
        }
    }

    public void removeOnLoginListener(OnLoginListener listener) {
        LogUtils.i(TAG, String.format("remove listener: %s",listener));
        // Removal looks up the key by hashCode, so it removes whichever listener is stored under
        // that hash, even a different object with an equal hash.
        if (listener != null && loginListeners.get(listener.hashCode()) != null) {
            loginListeners.remove(listener.hashCode());
        }
    }

    private void notifyLogging() {
        // The count is read once before the loop. Listeners receive onLogging in ascending key
        // order, since SparseArray keeps its keys sorted.
        final int count = loginListeners.size();
        for (int i = 0; i < count; ++i) {
            loginListeners.valueAt(i).onLogging();
        }
    }

    /* logout listener */
    public void addOnLogoutListener(OnLogoutListener listener) {
        LogUtils.d(TAG, String.format("add listener: %s",listener));
        // Same rules as addOnLoginListener: null and hash duplicates are skipped.
        if (listener != null && logoutListeners.get(listener.hashCode()) == null) {
            logoutListeners.put(listener.hashCode(), listener);
        }
    }

    public void removeOnLogoutListener(OnLogoutListener listener) {
        LogUtils.i(TAG, String.format("remove listener: %s",listener));
        if (listener != null && logoutListeners.get(listener.hashCode()) != null) {
            logoutListeners.remove(listener.hashCode());
        }
    }

    /* login account change */
    public void addOnLoginAccountChangedListener(OnLoginAccountChangedListener listener) {
        LogUtils.d(TAG, String.format("add listener: %s",listener));
        // Same rules as addOnLoginListener: null and hash duplicates are skipped.
        if (listener != null && loginAccountChangedListeners.get(listener.hashCode()) == null) {
            loginAccountChangedListeners.put(listener.hashCode(), listener);
        }
    }

    public void removeOnLoginAccountChangedListener(OnLoginAccountChangedListener listener) {
        LogUtils.i(TAG, String.format("remove listener: %s",listener));
        if (listener != null && loginAccountChangedListeners.get(listener.hashCode()) != null) {
            loginAccountChangedListeners.remove(listener.hashCode());
        }
    }


}
