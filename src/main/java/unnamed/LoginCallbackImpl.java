/*
 * Receives the outcome of loginWithSession on behalf of a SessionLoginCallback. On success it
 * registers the stored push token when one was given, leaving completion to PushTokenCallbackImpl.
 * Without a token it completes the outer callback directly. On failure it converts the SDK's error
 * message into an Error for the outer callback.
 */
package unnamed;

import android.text.TextUtils;

import com.branoro.msmartsdk.b2blibs.common.ErrorCode;
import com.branoro.msmartsdk.b2blibs.viewmodel.GatewayVM;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.openapi.common.MSmartCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;

final class LoginCallbackImpl implements MSmartCallback {
   final SessionLoginCallback loginCallback;

   LoginCallbackImpl(SessionLoginCallback loginCallback) {
      this.loginCallback = loginCallback;
   }

   public final void onComplete() {
      LogUtils.d("loginWithSession onComplete");
      // TextUtils.isEmpty treats null and "" alike, so either skips the token update.
      if(!TextUtils.isEmpty(this.loginCallback.pushToken)) {
         // The outer onComplete is deferred until the push token update answers.
         GatewayVM.getGatewayAdapter(this.loginCallback.gatewayVm).updatePushToken(this.loginCallback.pushToken, new PushTokenCallbackImpl(this));
      } else {
         this.loginCallback.callback.onComplete();
      }

   }

   public final void onError(MSmartErrorMessage errorMessage) {
      LogUtils.d("loginWithSession onError:" + errorMessage);
      this.loginCallback.callback.onError(ErrorCode.createError(errorMessage));
   }
}
