/*
 * Wraps a caller's QR code callback so that a finished QR login continues into a session login. QR
 * codes and errors pass straight through. onComplete reads back the session id, user id and access
 * token that QRCodeLoginTask saved and calls loginWithSession. LoginCallbackImpl then handles the
 * result, including the optional push token.
 */
package unnamed;

import com.branoro.msmartsdk.b2blibs.common.Error;
import com.branoro.msmartsdk.b2blibs.viewmodel.GatewayVM;

public final class SessionLoginCallback implements GatewayVM.OnQRCodeGetCallBack {
   final GatewayVM gatewayVm;
   final GatewayVM.OnQRCodeGetCallBack callback;
   final String pushToken;

   public SessionLoginCallback(GatewayVM gatewayVm, GatewayVM.OnQRCodeGetCallBack callback, String pushToken) {
      this.gatewayVm = gatewayVm;
      this.callback = callback;
      this.pushToken = pushToken;
   }

   public final void onQRCodeGet(String qrCode) {
      this.callback.onQRCodeGet(qrCode);
   }

   public final void onComplete() {
      // These reads depend on QRCodeLoginTask having saved the values before its onComplete fired.
      String sessionId = GatewayVM.readSessionId();
      String userId = GatewayVM.readUserId();
      String accessToken = GatewayVM.readAccessToken();
      // The adapter takes the session id, then the access token, then the user id.
      GatewayVM.getGatewayAdapter(this.gatewayVm).loginWithSession(sessionId, accessToken, userId, new LoginCallbackImpl(this));
   }

   public final void onError(Error error) {
      this.callback.onError(error);
   }
}
