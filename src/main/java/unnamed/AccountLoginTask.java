/*
 * Logs a user in with account, password and country code on a background thread and reports the
 * outcome to an MSmartDataCallback. doInBackground submits the login request. On an HTTP success
 * it stores the session ID, the user ID and a data key derived from the access token in the shared
 * SDKContext singleton, then dispatches internal event 4097. onPostExecute, on the UI thread,
 * sends the returned MSmartErrorMessage to onComplete or onError according to its error code. A
 * handler that answers the event with a nonzero error code undoes the stored login state.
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

public final class AccountLoginTask extends AsyncTask {
   /**
    * Supplies the request builder through the static MSmartUserManagerImpl.getUserRequest
    * accessor.
    */
   final MSmartUserManagerImpl userManager;
   final String account;
   final String password;
   final String countryCode;
   /**
    * Extra request parameters, handed unchanged to the request builder.
    */
   final Bundle extras;
   final MSmartDataCallback callback;

   public AccountLoginTask(MSmartUserManagerImpl impl, String account, String password, String countryCode, Bundle extras, MSmartDataCallback callback) {
      this.userManager = impl;
      this.account = account;
      this.password = password;
      this.countryCode = countryCode;
      this.extras = extras;
      this.callback = callback;
   }

   @Override
   protected final Object doInBackground(Object[] params) {
      // No callback is given to submitRequest; the response is read from the returned session on
      // this background thread.
      HttpSession<UserLoginResult> session = MSmartUserManagerImpl.getUserRequest(this.userManager).getMideaLoginRequestContext(this.account, this.password, this.countryCode, this.extras).submitRequest(null);
      HttpResponse<UserLoginResult> response = session.getResponse();
      MSmartErrorMessage message;
      if(response.isSuccess()) {
         LogUtils.i("Login success!");
         SDKContext.getInstance().setSessionID(response.getResult().sessionId);
         SDKContext.getInstance().setUserID(response.getResult().userId);
         // The data key is the access token run through daesWithKey with the app key. It is set
         // before the event is dispatched, so handlers of event 4097 already find the session ID,
         // user ID and data key in SDKContext.
         String dataKey = EncodeAndDecodeUtils.getInstance().daesWithKey(response.getResult().accessToken, SDKContext.getInstance().getAppKey());
         SDKContext.getInstance().setDataKey(dataKey);
         LogUtils.i("Login success,dispatch event!");
         MSmartEvent event = new MSmartEvent(4097, "Login success");
         message = MSmartEventCenter.getInstance().dispatchInternalEvent(event);
         // A null reply, or one with error code 0, counts as acceptance. Any other code rolls back
         // the logged-in flag, user ID and session ID, and that reply becomes the task's result.
         if(message != null && message.getErrorCode() != 0) {
            SDKContext.getInstance().setLogined(false);
            SDKContext.getInstance().setUserID(null);
            SDKContext.getInstance().setSessionID(null);
         } else {
            // On acceptance, any reply from the event center is replaced by a code-0 message. Its
            // extras carry the user ID, nickname and email under the keys the caller reads.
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
         // An HTTP failure leaves SDKContext untouched and returns the converted error.
         message = ConvertUtils.getHttpErrorMessage(response);
      }

      return message;
   }

   @Override
   protected final void onPostExecute(Object result) {
      MSmartErrorMessage message = (MSmartErrorMessage)result;
      super.onPostExecute(message);
      // Error code 0 is the success signal here, not null; the extras are the Bundle built in the
      // success branch.
      if(message.getErrorCode() == 0) {
         this.callback.onComplete((Bundle)message.getExtras());
      } else {
         this.callback.onError(message);
      }

   }
}
