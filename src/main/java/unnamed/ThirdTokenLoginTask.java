/*
 * Logs a user in with an account, a token and an integer login type passed to the third-token
 * login request, then reports to an MSmartDataCallback. On success, doInBackground fills
 * SDKContext with the session ID, the user ID and a data key derived from the access token before
 * dispatching internal event 4097. A nonzero-code reply from the event center rolls that back. The
 * result is an MSmartErrorMessage, code 0 with user details in its extras on success, which
 * onPostExecute routes by error code.
 */
package unnamed;

import android.os.AsyncTask;
import android.os.Bundle;

import com.branoro.msmartsdk.access.SDKContext;
import com.branoro.msmartsdk.access.cloud.response.UserLoginResult;
import com.branoro.msmartsdk.business.common.ConvertUtils;
import com.branoro.msmartsdk.business.impl.MSmartUserManagerImpl;
import com.branoro.msmartsdk.business.internal.MSmartEventCenter;
import com.branoro.msmartsdk.common.network.http.HttpResponse;
import com.branoro.msmartsdk.common.network.http.HttpSession;
import com.branoro.msmartsdk.common.utils.EncodeAndDecodeUtils;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;
import com.branoro.msmartsdk.openapi.event.MSmartEvent;

public final class ThirdTokenLoginTask extends AsyncTask {
   final MSmartUserManagerImpl userManager;
   final String account;
   final String token;
   /**
    * Passed as-is to the request builder.
    */
   final int loginType;
   final Bundle extras;
   final MSmartDataCallback callback;

   public ThirdTokenLoginTask(MSmartUserManagerImpl impl, String account, String token, int loginType, Bundle extras, MSmartDataCallback callback) {
      this.userManager = impl;
      this.account = account;
      this.token = token;
      this.loginType = loginType;
      this.extras = extras;
      this.callback = callback;
   }

   @Override
   protected final Object doInBackground(Object[] params) {
      // No callback is given; the response is read from the returned session on this background
      // thread.
      HttpSession<UserLoginResult> session = MSmartUserManagerImpl.getUserRequest(this.userManager).getThirdTokenLoginRequestContext(this.account, this.token, this.loginType, this.extras).submitRequest(null);
      HttpResponse<UserLoginResult> response = session.getResponse();
      MSmartErrorMessage message;
      if(response.isSuccess()) {
         LogUtils.i("Login success!");
         SDKContext.getInstance().setSessionID(response.getResult().sessionId);
         SDKContext.getInstance().setUserID(response.getResult().userId);
         // Set before event 4097 is dispatched, so its handlers already find the session ID, user
         // ID and data key in SDKContext.
         String dataKey = EncodeAndDecodeUtils.getInstance().daesWithKey(response.getResult().accessToken, SDKContext.getInstance().getAppKey());
         SDKContext.getInstance().setDataKey(dataKey);
         LogUtils.i("Login success,dispatch event!");
         MSmartEvent event = new MSmartEvent(4097, "Login success");
         message = MSmartEventCenter.getInstance().dispatchInternalEvent(event);
         // Any handler reply with a nonzero code undoes the login flag, user ID and session ID,
         // and that reply is the task's result.
         if(message != null && message.getErrorCode() != 0) {
            SDKContext.getInstance().setLogined(false);
            SDKContext.getInstance().setUserID(null);
            SDKContext.getInstance().setSessionID(null);
         } else {
            // The Bundle keys userId, userNickName and loginAccount are what the caller receives
            // in onComplete; loginAccount is taken from the email field.
            UserLoginResult result = (UserLoginResult)session.getResponse().getResult();
            message = new MSmartErrorMessage(0);
            message.setErrorMessage("Login Success!");
            Bundle bundle = new Bundle();
            bundle.putString("userId", result.userId);
            bundle.putString("userNickName", result.nickname);
            bundle.putString("loginAccount", result.email);
            message.setExtras(bundle);
            SDKContext.getInstance().setLogined(true);
         }
      } else {
         // An HTTP failure leaves SDKContext unchanged and returns the converted error.
         message = ConvertUtils.getHttpErrorMessage(response);
      }

      return message;
   }

   @Override
   protected final void onPostExecute(Object result) {
      MSmartErrorMessage message = (MSmartErrorMessage)result;
      super.onPostExecute(message);
      // Code 0 marks success; the extras hold the Bundle built in doInBackground.
      if(message.getErrorCode() == 0) {
         this.callback.onComplete((Bundle)message.getExtras());
      } else {
         this.callback.onError(message);
      }

   }
}
