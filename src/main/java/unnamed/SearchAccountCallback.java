/*
 * Adapts the SDK's data callback for an account search to the account view model's user info
 * callback. It converts the result Bundle and any error into the library's types.
 */
package unnamed;

import android.os.Bundle;

import com.branoro.msmartsdk.b2blibs.common.ErrorCode;
import com.branoro.msmartsdk.b2blibs.slk.AccountSLKAdapter;
import com.branoro.msmartsdk.b2blibs.slk.SLKAccountBean;
import com.branoro.msmartsdk.b2blibs.viewmodel.AccountVM;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;

/**
 * Logs the outcome of the account search and forwards it to the caller's callback, if one was
 * given; the found user comes as an SLKAccountBean made from the result Bundle.
 */
public final class SearchAccountCallback
        implements MSmartDataCallback {

    final AccountSLKAdapter adapter;
    final AccountVM.OnGetUserInfoCallBack callback;

    public SearchAccountCallback(AccountSLKAdapter accountslkadapter, AccountVM.OnGetUserInfoCallBack callback) {
        adapter = accountslkadapter;
        this.callback = callback;
    }

    public final void onComplete(Object obj) {
        // The result is cast to Bundle, so any other type throws ClassCastException before logging
        // or notifying the caller.
        Bundle bundle = (Bundle) obj;
        LogUtils.i(AccountSLKAdapter.getLogTag(), String.format("search user account success! bundle = %s", new Object[]{
                bundle
        }));
        if (null != callback) {
            // A new SLKAccountBean is built from the Bundle on each success; the bean AccountVM
            // holds is not touched here.
            callback.onComplete(new SLKAccountBean(bundle));
        }
    }

    public final void onError(MSmartErrorMessage msmarterrormessage) {
        LogUtils.e(AccountSLKAdapter.getLogTag(), String.format("search user account failed! error = %s", new Object[]{
                msmarterrormessage.toString()
        }));
        if (null != callback) {
            callback.onError(ErrorCode.createError(msmarterrormessage));
        }
    }
}
