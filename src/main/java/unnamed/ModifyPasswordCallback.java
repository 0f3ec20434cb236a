package unnamed;

import com.branoro.msmartsdk.b2blibs.slk.AccountSLKAdapter;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.openapi.common.MSmartCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;

/**
 * Only logs the outcome of the password change; nothing is passed on, so success or failure shows
 * only in the log.
 */
public final class ModifyPasswordCallback
        implements MSmartCallback {

    final AccountSLKAdapter adapter;

    public ModifyPasswordCallback(AccountSLKAdapter accountslkadapter) {
        adapter = accountslkadapter;
    }

    public final void onComplete() {
        LogUtils.i(AccountSLKAdapter.getLogTag(), "modify password success");
    }

    public final void onError(MSmartErrorMessage msmarterrormessage) {
        LogUtils.e(AccountSLKAdapter.getLogTag(), String.format("modify password failed! error = %s", new Object[]{
                msmarterrormessage.toString()
        }));
    }
}
