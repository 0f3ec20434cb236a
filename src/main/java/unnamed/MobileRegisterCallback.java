package unnamed;

import com.branoro.msmartsdk.b2blibs.common.Error;
import com.branoro.msmartsdk.b2blibs.viewmodel.AccountVM;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.openapi.common.MSmartCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;

/**
 * Does the same job as the email adapter, but for registering by mobile number. When
 * registerCallBack is null, both success and failure are only logged.
 */
public final class MobileRegisterCallback implements MSmartCallback {

    final AccountVM accountVM;
    final AccountVM.OnRegisterCallBack registerCallBack;

    public MobileRegisterCallback(AccountVM accountVM, AccountVM.OnRegisterCallBack registerCallBack) {
        this.accountVM = accountVM;
        this.registerCallBack = registerCallBack;
    }

    @Override
    public void onComplete() {

        LogUtils.i(AccountVM.getTag(), "register with mobileNumber success !");

        if (null != registerCallBack) {
            registerCallBack.onComplete();
        }

    }

    @Override
    public void onError(MSmartErrorMessage error) {

        LogUtils.e(AccountVM.getTag(), String.format("register with mobileNumber failed! error = %s", error.toString()));

        if (null != registerCallBack) {
            // Builds the library Error from the SDK error's code, sub code and message, so the
            // callback receives that type rather than MSmartErrorMessage.
            Error errorInfo = new Error();
            errorInfo.setCode(error.getErrorCode());
            errorInfo.setSubCode(error.getSubErrorCode());
            errorInfo.setMessage(error.getErrorMessage());
            registerCallBack.onError(errorInfo);
        }
    }
}
