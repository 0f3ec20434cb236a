/*
 * Records the outcome of a password reset in the log under the adapter's tag. Neither path
 * notifies anyone else, so success and failure are visible only in the log.
 */
package unnamed;

import com.branoro.msmartsdk.b2blibs.slk.AccountSLKAdapter;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.openapi.common.MSmartCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;

public final class ResetPasswordAltCallback
        implements MSmartCallback {

    final AccountSLKAdapter adapter;

    public ResetPasswordAltCallback(AccountSLKAdapter accountslkadapter) {
        adapter = accountslkadapter;
    }

    public final void onComplete() {
        LogUtils.i(AccountSLKAdapter.getLogTag(), "reset password success");
    }

    public final void onError(MSmartErrorMessage msmarterrormessage) {
        // The error's toString text fills the %s slot of the message.
        LogUtils.e(AccountSLKAdapter.getLogTag(), String.format("reset password failed! error = %s", new Object[]{
                msmarterrormessage.toString()
        }));
    }
}
