/*
 * Adapts the SDK's plain callback for a password change to the account view model's password
 * callback. It converts errors on the way.
 */
package unnamed;

import com.branoro.msmartsdk.b2blibs.common.ErrorCode;
import com.branoro.msmartsdk.b2blibs.slk.AccountSLKAdapter;
import com.branoro.msmartsdk.b2blibs.viewmodel.AccountVM;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.openapi.common.MSmartCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;

/**
 * Logs the outcome of the password change and forwards it to the caller's callback, if one was
 * given.
 */
public final class ModifyPasswordCallback
        implements MSmartCallback {

    final AccountSLKAdapter adapter;
    /**
     * May be null; both paths check it before calling, so passing null only logs the outcome.
     */
    final AccountVM.OnModifyPasswordCallBack callback;

    public ModifyPasswordCallback(AccountSLKAdapter accountslkadapter, AccountVM.OnModifyPasswordCallBack callback) {
        adapter = accountslkadapter;
        this.callback = callback;
    }

    public final void onComplete() {
        LogUtils.i(AccountSLKAdapter.getLogTag(), "modify password success");
        if (null != callback) {
            callback.onComplete();
        }
    }

    public final void onError(MSmartErrorMessage msmarterrormessage) {
        LogUtils.e(AccountSLKAdapter.getLogTag(), String.format("modify password failed! error = %s", new Object[]{
                msmarterrormessage.toString()
        }));
        if (null != callback) {
            // ErrorCode.createError converts the SDK message, so the caller receives the library's
            // error type rather than the SDK class.
            callback.onError(ErrorCode.createError(msmarterrormessage));
        }
    }
}
