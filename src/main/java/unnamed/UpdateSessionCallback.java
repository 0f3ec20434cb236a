/*
 * Adapts the SDK's plain callback for a session update to the account view model's account
 * callback. Errors are rebuilt as the library's Error from the error code, sub code and message.
 */
package unnamed;

import com.branoro.msmartsdk.b2blibs.slk.AccountSLKAdapter;
import com.branoro.msmartsdk.b2blibs.viewmodel.AccountVM;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.openapi.common.MSmartCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;

public final class UpdateSessionCallback
        implements MSmartCallback {

    final AccountSLKAdapter adapter;
    final AccountVM.OnAccountCallBack accountCallback;

    public UpdateSessionCallback(AccountSLKAdapter accountslkadapter, AccountVM.OnAccountCallBack onaccountcallback) {
        adapter = accountslkadapter;
        accountCallback = onaccountcallback;
    }

    public final void onComplete() {
        // The caller is notified before the log line, so an exception thrown by the callback skips
        // the log; accountCallback must not be null, since it is called without a check.
        accountCallback.onComplete();
        LogUtils.i(AccountSLKAdapter.getLogTag(), "update session success!");
    }

    public final void onError(MSmartErrorMessage msmarterrormessage) {
        accountCallback.onError(new com.branoro.msmartsdk.b2blibs.common.Error(msmarterrormessage.getErrorCode(), msmarterrormessage.getSubErrorCode(), msmarterrormessage.getErrorMessage()));
        LogUtils.e(AccountSLKAdapter.getLogTag(), (new StringBuilder("update session failed! error = ")).append(msmarterrormessage.toString()).toString());
    }
}
