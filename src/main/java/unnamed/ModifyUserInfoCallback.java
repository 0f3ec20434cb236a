/*
 * Adapts the SDK's plain callback for a user info change to the account view model's callback,
 * carrying along the bean that was submitted.
 */
package unnamed;

import com.branoro.msmartsdk.b2blibs.common.ErrorCode;
import com.branoro.msmartsdk.b2blibs.slk.AccountSLKAdapter;
import com.branoro.msmartsdk.b2blibs.slk.SLKAccountBean;
import com.branoro.msmartsdk.b2blibs.viewmodel.AccountVM;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.openapi.common.MSmartCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;

/**
 * Logs the outcome of the user info change and forwards it to the caller's callback, if one was
 * given; success hands back the bean that was sent.
 */
public final class ModifyUserInfoCallback
        implements MSmartCallback {

    final AccountSLKAdapter adapter;
    /**
     * The bean given at construction; onComplete returns this same object, not data read back
     * after the change.
     */
    final SLKAccountBean bean;
    final AccountVM.OnModifyUserInfoCallBack callback;

    public ModifyUserInfoCallback(AccountSLKAdapter accountslkadapter, SLKAccountBean bean, AccountVM.OnModifyUserInfoCallBack callback) {
        adapter = accountslkadapter;
        this.bean = bean;
        this.callback = callback;
    }

    public final void onComplete() {
        LogUtils.i(AccountSLKAdapter.getLogTag(), "modify user info success");
        if (null != callback) {
            callback.onComplete(bean);
        }
    }

    public final void onError(MSmartErrorMessage msmarterrormessage) {
        LogUtils.e(AccountSLKAdapter.getLogTag(), String.format("modify user info failed! error = %s", new Object[]{
                msmarterrormessage.toString()
        }));
        if (null != callback) {
            // Errors are converted with ErrorCode.createError, so the caller sees the library's
            // error type, and nothing is sent when no callback was given.
            callback.onError(ErrorCode.createError(msmarterrormessage));
        }
    }
}
