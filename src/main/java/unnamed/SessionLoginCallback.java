package unnamed;

import com.branoro.msmartsdk.b2blibs.common.Error;
import com.branoro.msmartsdk.b2blibs.viewmodel.GatewayVM;

/**
 * Wraps the caller's QR callback. Once QR login completes, it logs in with the saved session and
 * only then reports completion.
 */
public final class SessionLoginCallback implements GatewayVM.OnQRCodeGetCallBack {
   final GatewayVM gatewayVm;
   final GatewayVM.OnQRCodeGetCallBack callback;
   final String pushToken;

   public SessionLoginCallback(GatewayVM var1, GatewayVM.OnQRCodeGetCallBack var2, String var3) {
      this.gatewayVm = var1;
      this.callback = var2;
      this.pushToken = var3;
   }

   public final void onQRCodeGet(String var1) {
      this.callback.onQRCodeGet(var1);
   }

   public final void onComplete() {
      String var1 = GatewayVM.readSessionId();
      String var2 = GatewayVM.readUserId();
      String var3 = GatewayVM.readAccessToken();
      // Passes the values saved by the QR login, in the order session id, access token, user id.
      GatewayVM.getGatewayAdapter(this.gatewayVm).loginWithSession(var1, var3, var2, new LoginCallbackImpl(this));
   }

   public final void onError(Error var1) {
      this.callback.onError(var1);
   }
}
