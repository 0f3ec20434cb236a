/*
 * Logs the result of a push token update and forwards it to an account callback. Errors are
 * forwarded as a b2b Error built from the code, the sub-code and the message.
 */
package unnamed;

import com.branoro.msmartsdk.b2blibs.slk.AccountSLKAdapter;
import com.branoro.msmartsdk.b2blibs.viewmodel.AccountVM;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.openapi.common.MSmartCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;

public final class UpdatePushTokenCallback implements MSmartCallback {
    final AccountSLKAdapter adapter;
    final AccountVM.OnAccountCallBack callback;
    
    public UpdatePushTokenCallback(AccountSLKAdapter adapter, AccountVM.OnAccountCallBack callback) {
        this.adapter = adapter;
        // The callback is used later without a null check, so it must not be null.
        this.callback = callback;
    }
    
    @Override
    public void onComplete() {
        LogUtils.i(AccountSLKAdapter.getLogTag(), " update push token success ");
        // Completion carries no data; the callback is simply told the update succeeded.
        this.callback.onComplete();
    }
    
    @Override
    public void onError(MSmartErrorMessage msmartErrorMessage) {
        LogUtils.e(AccountSLKAdapter.getLogTag(), String.format("update push token failed! error = %s", new Object[] {
            msmartErrorMessage.toString()
        }));
        // The Error takes the SDK error code, sub-code and message directly, rather than through
        // ErrorCode.createError.
        this.callback.onError(new com.branoro.msmartsdk.b2blibs.common.Error(msmartErrorMessage.getErrorCode(), msmartErrorMessage.getSubErrorCode(), msmartErrorMessage.getErrorMessage()));
    }
}
