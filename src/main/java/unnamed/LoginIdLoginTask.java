/*
 * Logs in with account and password through two chained requests on a background thread. It first
 * fetches a login ID for the account, then submits the login with the account, password, that ID
 * and the extra parameters. On success it stores the session ID, the user ID and a data key
 * derived from the access token in SDKContext, then dispatches internal event 4097. It marks the
 * user logged in unless a handler answers with a nonzero error code. The task's result is null for
 * success or an MSmartErrorMessage, which onPostExecute passes to the MSmartCallback.
 */
package unnamed;

import android.os.AsyncTask;
import android.os.Bundle;

import com.branoro.msmartsdk.access.SDKContext;
import com.branoro.msmartsdk.access.cloud.response.UserLoginIDResult;
import com.branoro.msmartsdk.access.cloud.response.UserLoginResult;
import com.branoro.msmartsdk.business.common.ConvertUtils;
import com.branoro.msmartsdk.business.impl.MSmartUserManagerImpl;
import com.branoro.msmartsdk.business.internal.MSmartEventCenter;
import com.branoro.msmartsdk.common.network.http.HttpResponse;
import com.branoro.msmartsdk.common.network.http.HttpSession;
import com.branoro.msmartsdk.common.utils.EncodeAndDecodeUtils;
import com.branoro.msmartsdk.openapi.common.MSmartCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;
import com.branoro.msmartsdk.openapi.event.MSmartEvent;

public final class LoginIdLoginTask extends AsyncTask {
   final MSmartUserManagerImpl userManager;
   final String account;
   final String password;
   final Bundle extras;
   final MSmartCallback callback;

   public LoginIdLoginTask(MSmartUserManagerImpl impl, String account, String password, Bundle extras, MSmartCallback callback) {
      this.userManager = impl;
      this.account = account;
      this.password = password;
      this.extras = extras;
      this.callback = callback;
   }

   @Override
   protected final Object doInBackground(Object[] params) {
      // The second request needs loginId from this response, so a failure here stops the chain and
      // its converted error is returned.
      HttpSession<UserLoginIDResult> idSession = MSmartUserManagerImpl.getUserRequest(this.userManager).getLoginIdRequestContext(this.account).submitRequest(null);
      MSmartErrorMessage message;
      if(idSession.getResponse().isSuccess()) {
         String loginId = ((UserLoginIDResult)idSession.getResponse().getResult()).loginId;
         HttpSession<UserLoginResult> loginSession = MSmartUserManagerImpl.getUserRequest(this.userManager).getLoginRequestContext(this.account, this.password, loginId, this.extras).submitRequest(null);
         HttpResponse<UserLoginResult> response = loginSession.getResponse();
         if(response.isSuccess()) {
            SDKContext.getInstance().setSessionID(response.getResult().sessionId);
            SDKContext.getInstance().setUserID(response.getResult().userId);
            // The access token is run through daesWithKey with the app key, and the result is
            // stored before the event is dispatched.
            String dataKey = EncodeAndDecodeUtils.getInstance().daesWithKey(response.getResult().accessToken, SDKContext.getInstance().getAppKey());
            SDKContext.getInstance().setDataKey(dataKey);
            MSmartEvent event = new MSmartEvent(4097, "Login success");
            message = MSmartEventCenter.getInstance().dispatchInternalEvent(event);
            // A handler reply with a nonzero code rolls back the login flag, user ID and session
            // ID, and is returned as the failure.
            if(message != null && message.getErrorCode() != 0) {
               SDKContext.getInstance().setLogined(false);
               SDKContext.getInstance().setUserID(null);
               SDKContext.getInstance().setSessionID(null);
            } else {
               SDKContext.getInstance().setLogined(true);
               // Null, not a code-0 message, signals success to onPostExecute, so any accepting
               // reply is discarded.
               message = null;
            }
         } else {
            message = ConvertUtils.getHttpErrorMessage(response);
         }
      } else {
         message = ConvertUtils.getHttpErrorMessage(idSession.getResponse());
      }

      return message;
   }

   @Override
   protected final void onPostExecute(Object result) {
      MSmartErrorMessage message = (MSmartErrorMessage)result;
      super.onPostExecute(message);
      // Success is tested by null here, and no user details reach the caller.
      if(message == null) {
         this.callback.onComplete();
      } else {
         this.callback.onError(message);
      }

   }
}
