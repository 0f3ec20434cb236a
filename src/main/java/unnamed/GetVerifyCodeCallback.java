/*
 * Adapts the SDK's no-data completion signal for a verification code request to AccountVM's
 * callback type. Success passes straight through. An SDK error message is converted to the b2b
 * Error form with ErrorCode.createError.
 */
package unnamed;

import com.branoro.msmartsdk.b2blibs.common.ErrorCode;
import com.branoro.msmartsdk.b2blibs.slk.AccountSLKAdapter;
import com.branoro.msmartsdk.b2blibs.viewmodel.AccountVM;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.openapi.common.MSmartCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;

/**
 * Logs the outcome of a verification code request and forwards it to the caller's callback, if
 * one was given.
 */
public final class GetVerifyCodeCallback implements MSmartCallback {
    final AccountSLKAdapter adapter;
    final AccountVM.OnGetVerifyCodeCallBack callback;
    
    public GetVerifyCodeCallback(AccountSLKAdapter adapter, AccountVM.OnGetVerifyCodeCallBack callback) {
        this.adapter = adapter;
        this.callback = callback;
    }
    
    @Override
    public void onComplete() {
        // Success is logged at info level whether or not a callback was given.
        LogUtils.i(AccountSLKAdapter.getLogTag(), "get verify code success");
        if (null != callback) {
            callback.onComplete();
        }
    }
    
    @Override
    public void onError(MSmartErrorMessage msmartErrorMessage) {
        // The full error message object is written to the error log before conversion.
        LogUtils.e(AccountSLKAdapter.getLogTag(), String.format("get verify code failed! error = %s", new Object[] {
            msmartErrorMessage.toString()
        }));
        if (null != callback) {
            // The caller receives the converted Error, not the raw MSmartErrorMessage.
            callback.onError(ErrorCode.createError(msmartErrorMessage));
        }
    }
}
