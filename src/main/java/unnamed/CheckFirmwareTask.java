/*
 * Asks the server, on a background thread, for firmware update information for one device and
 * hands the result to an MSmartDataCallback on the UI thread. doInBackground returns the raw
 * HttpResponse, and onPostExecute decides success or failure from it.
 */
package unnamed;

import android.os.AsyncTask;
import android.os.Bundle;

import com.branoro.msmartsdk.access.cloud.response.CheckFirmwareResult;
import com.branoro.msmartsdk.business.common.ConvertUtils;
import com.branoro.msmartsdk.business.impl.MSmartUserManagerImpl;
import com.branoro.msmartsdk.common.network.http.HttpResponse;
import com.branoro.msmartsdk.common.network.http.HttpSession;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;

public final class CheckFirmwareTask extends AsyncTask {
   final MSmartUserManagerImpl userManager;
   final String deviceId;
   final MSmartDataCallback callback;

   public CheckFirmwareTask(MSmartUserManagerImpl impl, String deviceId, MSmartDataCallback callback) {
      this.userManager = impl;
      this.deviceId = deviceId;
      this.callback = callback;
   }

   @Override
   protected final Object doInBackground(Object[] params) {
      HttpSession<CheckFirmwareResult> session = MSmartUserManagerImpl.getUserRequest(this.userManager).getCheckFirmwareContext(this.deviceId).submitRequest(null);
      HttpResponse<CheckFirmwareResult> response = session.getResponse();
      // The whole response is passed on so that onPostExecute can branch on isSuccess itself.
      return response;
   }

   @Override
   protected final void onPostExecute(Object obj) {
      @SuppressWarnings("unchecked")
      HttpResponse<CheckFirmwareResult> response = (HttpResponse<CheckFirmwareResult>) obj;
      if(response.isSuccess()) {
         CheckFirmwareResult result = response.getResult();
         Bundle bundle = new Bundle();
         // On success the callback gets a Bundle with the keys url and wifi_info, copied from the
         // result.
         bundle.putString("url", result.getUrl());
         bundle.putString("wifi_info", result.getWifiUpdateInfo());
         this.callback.onComplete(bundle);
      } else {
         // Failures are converted to an MSmartErrorMessage by ConvertUtils before reaching the
         // caller.
         this.callback.onError(ConvertUtils.getHttpErrorMessage(response));
      }
   }
}
