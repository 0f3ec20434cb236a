package unnamed;

import android.os.Bundle;

import com.branoro.msmartsdk.b2blibs.slk.AccountSLKAdapter;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;

/**
 * Only logs the outcome of the profile change; the result Bundle is printed but not passed on.
 */
public final class ModifyUserProfileCallback
        implements MSmartDataCallback {

    final AccountSLKAdapter adapter;

    public ModifyUserProfileCallback(AccountSLKAdapter accountslkadapter) {
        adapter = accountslkadapter;
    }

    public final void onComplete(Object obj) {
        // Assumes the result is a Bundle; any other type throws ClassCastException here.
        Bundle bundle = (Bundle) obj;
        LogUtils.i(AccountSLKAdapter.getLogTag(), String.format("modify user profile success! bundle = %s", new Object[]{
                bundle
        }));
    }

    public final void onError(MSmartErrorMessage msmarterrormessage) {
        LogUtils.e(AccountSLKAdapter.getLogTag(), String.format("modify user profile failed! error = %s", new Object[]{
                msmarterrormessage.toString()
        }));
    }
}
