/*
 * Logs the outcome of a verification code request, with the same log text as
 * GetVerifyCodeCallback, but forwards nothing.
 */
package unnamed;

import com.branoro.msmartsdk.b2blibs.slk.AccountSLKAdapter;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.openapi.common.MSmartCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;

public final class VerifyCodeRequestCallback implements MSmartCallback {
    final AccountSLKAdapter adapter;
    
    public VerifyCodeRequestCallback(AccountSLKAdapter adapter) {
        this.adapter = adapter;
    }
    
    @Override
    public void onComplete() {
        // Completion carries no data, so only the fact of success is logged.
        LogUtils.i(AccountSLKAdapter.getLogTag(), "get verify code success");
    }
    
    @Override
    public void onError(MSmartErrorMessage msmartErrorMessage) {
        // The whole error message object is written to the error log.
        LogUtils.e(AccountSLKAdapter.getLogTag(), String.format("get verify code failed! error = %s", new Object[] {
            msmartErrorMessage.toString()
        }));
    }
}
