/*
 * Finishes the login started by GatewayLoginCallback. After the session login succeeds, it sends
 * the stored push token through the gateway adapter, handing over the caller's callback so that
 * call's outcome ends the login. When no token is set, it completes the caller's callback
 * directly. Session login errors go straight to the caller.
 */
package unnamed;

import android.text.TextUtils;

import com.branoro.msmartsdk.b2blibs.viewmodel.GatewayVM;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.openapi.common.MSmartCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;

final class PushTokenCallback implements MSmartCallback {
    final GatewayLoginCallback loginCallbackHolder;

    PushTokenCallback(GatewayLoginCallback loginCallbackHolder) {
        this.loginCallbackHolder = loginCallbackHolder;
    }

    @Override
    public final void onComplete() {
        LogUtils.d("loginWithSession onComplete");
        // TextUtils.isEmpty counts both null and "" as no token.
        if (!TextUtils.isEmpty(this.loginCallbackHolder.pushToken)) {
            GatewayVM.getGatewayAdapter(this.loginCallbackHolder.gatewayVM).updatePushToken(
                    this.loginCallbackHolder.pushToken, this.loginCallbackHolder.callback);
        } else {
            this.loginCallbackHolder.callback.onComplete();
        }
    }

    @Override
    public final void onError(MSmartErrorMessage errorMessage) {
        LogUtils.d("loginWithSession onError:" + errorMessage);
        this.loginCallbackHolder.callback.onError(errorMessage);
    }
}
