/*
 * Adapts the SDK's email-registration result to AccountVM's OnRegisterCallBack. Success is logged
 * and forwarded. An MSmartErrorMessage is logged and copied into an Error with its code, sub-code
 * and message. With a null registerCallBack, results are only logged.
 */
package unnamed;

import com.branoro.msmartsdk.b2blibs.common.Error;
import com.branoro.msmartsdk.b2blibs.viewmodel.AccountVM;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.openapi.common.MSmartCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;

public final class EmailRegisterCallback implements MSmartCallback {

    final AccountVM accountVM;
    final AccountVM.OnRegisterCallBack registerCallBack;

    public EmailRegisterCallback(AccountVM accountVM, AccountVM.OnRegisterCallBack registerCallBack) {
        this.accountVM = accountVM;
        this.registerCallBack = registerCallBack;
    }

    @Override
    public void onComplete() {

        LogUtils.i(AccountVM.getTag(), "register with email success !");

        if (null != registerCallBack) {
            registerCallBack.onComplete();
        }

    }

    @Override
    public void onError(MSmartErrorMessage error) {

        // The log line runs before the callback check, so failures are logged even when no
        // callback is set.
        LogUtils.e(AccountVM.getTag(), String.format("register with email failed! error = %s", error.toString()));

        if (null != registerCallBack) {
            // The code, sub-code and message are copied field by field into a new Error.
            Error errorInfo = new Error();
            errorInfo.setCode(error.getErrorCode());
            errorInfo.setSubCode(error.getSubErrorCode());
            errorInfo.setMessage(error.getErrorMessage());
            registerCallBack.onError(errorInfo);
        }
    }
}
