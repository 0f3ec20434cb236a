/*
 * Logs whether updating the push token succeeded or failed, under the adapter's tag. Nothing else
 * is notified, so the outcome is visible only in the log.
 */
package unnamed;

import com.branoro.msmartsdk.b2blibs.slk.AccountSLKAdapter;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.openapi.common.MSmartCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;

public final class UpdatePushTokenCallback2
        implements MSmartCallback {

    final AccountSLKAdapter adapter;

    public UpdatePushTokenCallback2(AccountSLKAdapter accountslkadapter) {
        adapter = accountslkadapter;
    }

    public final void onComplete() {
        LogUtils.i(AccountSLKAdapter.getLogTag(), " update push token success ");
    }

    public final void onError(MSmartErrorMessage msmarterrormessage) {
        // The error's toString text fills the %s slot of the message.
        LogUtils.e(AccountSLKAdapter.getLogTag(), String.format("update push token failed! error = %s", new Object[]{
                msmarterrormessage.toString()
        }));
    }
}
