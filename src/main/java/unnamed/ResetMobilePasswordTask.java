/*
 * Resets a password by mobile number through two chained requests on a background thread. A
 * verification request with the mobile number and code yields a reset ID, and a second request
 * sends the mobile number, reset ID and new password. doInBackground returns null on success or
 * the first failure's converted error, and onPostExecute maps that to onComplete or onError.
 */
package unnamed;

import android.os.AsyncTask;

import com.branoro.msmartsdk.access.cloud.response.ResetMobileVerifyResult;
import com.branoro.msmartsdk.business.common.ConvertUtils;
import com.branoro.msmartsdk.business.impl.MSmartUserManagerImpl;
import com.branoro.msmartsdk.common.network.http.HttpSession;
import com.branoro.msmartsdk.openapi.common.MSmartCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;

public final class ResetMobilePasswordTask extends AsyncTask {
   final MSmartUserManagerImpl userManager;
   /**
    * Filled from the verification response during doInBackground and not set by the constructor,
    * so it stays null until the first request succeeds.
    */
   String resetId;
   final String mobile;
   final String verifyCode;
   final String newPassword;
   final MSmartCallback callback;

   public ResetMobilePasswordTask(MSmartUserManagerImpl impl, String mobile, String verifyCode, String newPassword, MSmartCallback callback) {
      this.userManager = impl;
      this.mobile = mobile;
      this.verifyCode = verifyCode;
      this.newPassword = newPassword;
      this.callback = callback;
   }

   @Override
   protected final Object doInBackground(Object[] params) {
      HttpSession<ResetMobileVerifyResult> verifySession = MSmartUserManagerImpl.getUserRequest(this.userManager).getMobileVerifyRequestContext(this.mobile, this.verifyCode).submitRequest(null);
      MSmartErrorMessage message;
      if(verifySession.getResponse().isSuccess()) {
         this.resetId = ((ResetMobileVerifyResult)verifySession.getResponse().getResult()).resetId;
         HttpSession resetSession = MSmartUserManagerImpl.getUserRequest(this.userManager).getResetMobilePwdRequestContext(this.mobile, this.resetId, this.newPassword).submitRequest(null);
         // Only the reset request's success flag is read; its body is not used.
         if(!resetSession.getResponse().isSuccess()) {
            message = ConvertUtils.getHttpErrorMessage(resetSession.getResponse());
         } else {
            message = null;
         }
      } else {
         // If verification fails, the reset request is never sent and the verification error is
         // returned.
         message = ConvertUtils.getHttpErrorMessage(verifySession.getResponse());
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
