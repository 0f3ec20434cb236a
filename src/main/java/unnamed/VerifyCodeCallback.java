/*
 * Logs whether requesting a verification code succeeded or failed, under the adapter's tag.
 * Nothing else is notified, so the outcome is visible only in the log.
 */
package unnamed;

import com.branoro.msmartsdk.b2blibs.slk.AccountSLKAdapter;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.openapi.common.MSmartCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;

public final class VerifyCodeCallback
        implements MSmartCallback {

    final AccountSLKAdapter adapter;

    public VerifyCodeCallback(AccountSLKAdapter accountslkadapter) {
        adapter = accountslkadapter;
    }

    public final void onComplete() {
        LogUtils.i(AccountSLKAdapter.getLogTag(), "get verify code success");
    }

    public final void onError(MSmartErrorMessage msmarterrormessage) {
        // The error's toString text fills the %s slot of the message.
        LogUtils.e(AccountSLKAdapter.getLogTag(), String.format("get verify code failed! error = %s", new Object[]{
                msmarterrormessage.toString()
        }));
    }
}
