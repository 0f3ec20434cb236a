package unnamed;

import com.branoro.msmartsdk.b2blibs.slk.AccountSLKAdapter;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.openapi.common.MSmartCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;

/**
 * Logs the outcome of a verification code request. Nothing is forwarded, so callers cannot observe
 * success or failure through this object.
 */
public final class GetVerifyCodeCallback implements MSmartCallback {
    final AccountSLKAdapter adapter;
    
    public GetVerifyCodeCallback(AccountSLKAdapter adapter) {
        this.adapter = adapter;
    }
    
    @Override
    public void onComplete() {
        LogUtils.i(AccountSLKAdapter.getLogTag(), "get verify code success");
    }
    
    @Override
    public void onError(MSmartErrorMessage msmartErrorMessage) {
        LogUtils.e(AccountSLKAdapter.getLogTag(), String.format("get verify code failed! error = %s", new Object[] {
            msmartErrorMessage.toString()
        }));
    }
}
