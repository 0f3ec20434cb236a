/*
 * Adapts the SDK's data callback for a profile change to the account view model's profile
 * callback. The result Bundle serves only for logging.
 */
package unnamed;

import android.os.Bundle;

import com.branoro.msmartsdk.b2blibs.common.ErrorCode;
import com.branoro.msmartsdk.b2blibs.slk.AccountSLKAdapter;
import com.branoro.msmartsdk.b2blibs.viewmodel.AccountVM;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;

/**
 * Logs the outcome of the profile change and forwards it to the caller's callback, if one was
 * given; success hands back the account bean that AccountVM holds.
 */
public final class ModifyUserProfileCallback
        implements MSmartDataCallback {

    final AccountSLKAdapter adapter;
    final AccountVM.OnModifyUserProfileCallBack callback;

    public ModifyUserProfileCallback(AccountSLKAdapter accountslkadapter, AccountVM.OnModifyUserProfileCallBack callback) {
        adapter = accountslkadapter;
        this.callback = callback;
    }

    public final void onComplete(Object obj) {
        // The result is cast to Bundle, so any other type throws ClassCastException here, before
        // the log or the caller run.
        Bundle bundle = (Bundle) obj;
        LogUtils.i(AccountSLKAdapter.getLogTag(), String.format("modify user profile success! bundle = %s", new Object[]{
                bundle
        }));
        if (null != callback) {
            // The caller gets whatever account bean the AccountVM singleton holds at this moment,
            // not one built from the returned Bundle.
            callback.onComplete(AccountVM.getInstance().getSLKAccountBean());
        }
    }

    public final void onError(MSmartErrorMessage msmarterrormessage) {
        LogUtils.e(AccountSLKAdapter.getLogTag(), String.format("modify user profile failed! error = %s", new Object[]{
                msmarterrormessage.toString()
        }));
        if (null != callback) {
            callback.onError(ErrorCode.createError(msmarterrormessage));
        }
    }
}
