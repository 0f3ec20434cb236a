/*
 * Restores a login from a session ID, user ID and data key the caller already holds, with no
 * network request. On a background thread it writes them into SDKContext, passing the data key
 * through daesWithKey with the app key first. It then dispatches internal event 4097 and sets the
 * logged-in flag. A handler reply with a nonzero code rolls the state back and becomes the error
 * given to the MSmartCallback.
 */
package unnamed;

import android.os.AsyncTask;

import com.branoro.msmartsdk.access.SDKContext;
import com.branoro.msmartsdk.business.impl.MSmartUserManagerImpl;
import com.branoro.msmartsdk.business.internal.MSmartEventCenter;
import com.branoro.msmartsdk.common.utils.EncodeAndDecodeUtils;
import com.branoro.msmartsdk.openapi.common.MSmartCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;
import com.branoro.msmartsdk.openapi.event.MSmartEvent;

public final class SessionLoginTask extends AsyncTask {
   final MSmartUserManagerImpl userManager;
   final String sessionId;
   final String userId;
   /**
    * Passed through daesWithKey with the app key before storing; the login tasks pass the server's
    * access token through the same call.
    */
   final String encryptedDataKey;
   final MSmartCallback callback;

   public SessionLoginTask(MSmartUserManagerImpl impl, String sessionId, String userId, String encryptedDataKey, MSmartCallback callback) {
      this.userManager = impl;
      this.sessionId = sessionId;
      this.userId = userId;
      this.encryptedDataKey = encryptedDataKey;
      this.callback = callback;
   }

   @Override
   protected final Object doInBackground(Object[] params) {
      // Session ID and user ID are stored before the event is dispatched, so its handlers can read
      // them from SDKContext.
      SDKContext.getInstance().setSessionID(this.sessionId);
      SDKContext.getInstance().setUserID(this.userId);
      String dataKey = EncodeAndDecodeUtils.getInstance().daesWithKey(this.encryptedDataKey, SDKContext.getInstance().getAppKey());
      SDKContext.getInstance().setDataKey(dataKey);
      MSmartEvent event = new MSmartEvent(4097, "Login success");
      MSmartErrorMessage message = MSmartEventCenter.getInstance().dispatchInternalEvent(event);
      // Null or code 0 means the login is accepted; the result is then set to null, which
      // onPostExecute treats as success.
      if(message != null && message.getErrorCode() != 0) {
         SDKContext.getInstance().setLogined(false);
         SDKContext.getInstance().setUserID(null);
         SDKContext.getInstance().setSessionID(null);
      } else {
         SDKContext.getInstance().setLogined(true);
         message = null;
      }

      return message;
   }

   @Override
   protected final void onPostExecute(Object result) {
      MSmartErrorMessage message = (MSmartErrorMessage)result;
      super.onPostExecute(message);
      if(message == null) {
         this.callback.onComplete();
      } else {
         this.callback.onError(message);
      }

   }
}
