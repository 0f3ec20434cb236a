/*
 * Last step of session login: forwards the push token update's outcome to the outer callback,
 * reached through LoginCallbackImpl's SessionLoginCallback.
 */
package unnamed;

import com.branoro.msmartsdk.b2blibs.common.ErrorCode;
import com.branoro.msmartsdk.openapi.common.MSmartCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;

final class PushTokenCallbackImpl implements MSmartCallback {
   final LoginCallbackImpl loginCallbackImpl;

   PushTokenCallbackImpl(LoginCallbackImpl loginCallbackImpl) {
      this.loginCallbackImpl = loginCallbackImpl;
   }

   public final void onComplete() {
      this.loginCallbackImpl.loginCallback.callback.onComplete();
   }

   public final void onError(MSmartErrorMessage errorMessage) {
      // A failed token update is reported as a login error even though the session login itself
      // succeeded.
      this.loginCallbackImpl.loginCallback.callback.onError(ErrorCode.createError(errorMessage));
   }
}
