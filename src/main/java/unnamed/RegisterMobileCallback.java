/*
 * Logs the result of a mobile-number registration. Neither outcome is passed to any other object.
 */
package unnamed;

import com.branoro.msmartsdk.b2blibs.slk.AccountSLKAdapter;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.openapi.common.MSmartCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;

public final class RegisterMobileCallback implements MSmartCallback {
    final AccountSLKAdapter adapter;
    
    public RegisterMobileCallback(AccountSLKAdapter adapter) {
        this.adapter = adapter;
    }
    
    @Override
    public void onComplete() {
        // Completion carries no data, so only the fact of success is logged.
        LogUtils.i(AccountSLKAdapter.getLogTag(), "register with mobile success !");
    }
    
    @Override
    public void onError(MSmartErrorMessage msmartErrorMessage) {
        // The whole error message object is written to the error log.
        LogUtils.e(AccountSLKAdapter.getLogTag(), String.format("register with mobile failed! error = %s", new Object[] {msmartErrorMessage.toString()}));
    }
}
