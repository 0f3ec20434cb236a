/*
 * Adapts an SDK login result to the account view model's login callback. Success is logged and
 * passed on. An SDK error message is logged and converted into the library's Error, keeping the
 * same error code, sub code and message.
 */
package unnamed;

import com.branoro.msmartsdk.b2blibs.slk.AccountSLKAdapter;
import com.branoro.msmartsdk.b2blibs.viewmodel.AccountVM;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.openapi.common.MSmartCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;

public final class AccountLoginCallback
        implements MSmartCallback {

    final AccountSLKAdapter adapter;
    final AccountVM.OnLoginCallBack accountCallback;

    public AccountLoginCallback(AccountSLKAdapter adapter, AccountVM.OnLoginCallBack accountcallback) {
        this.adapter = adapter;
        this.accountCallback = accountcallback;
    }

    public final void onComplete() {
        LogUtils.d(AccountSLKAdapter.getLogTag(), " login with account success.");
        // accountCallback is called without a null check, so the constructor must be given a
        // non-null one.
        accountCallback.onComplete();
    }

    public final void onError(MSmartErrorMessage msmarterrormessage) {
        LogUtils.e(AccountSLKAdapter.getLogTag(), (new StringBuilder(" login with account failed!!! error = ")).append(msmarterrormessage.toString()).toString());
        accountCallback.onError(new com.branoro.msmartsdk.b2blibs.common.Error(msmarterrormessage.getErrorCode(), msmarterrormessage.getSubErrorCode(), msmarterrormessage.getErrorMessage()));
    }
}
