/*
 * Fetches one device's details through the view model's gateway adapter on an AsyncTask background
 * thread. fetchDeviceInfo runs inside doInBackground. On success it parses the raw reply into a
 * DeviceNew, hands it to onComplete from that background thread, and returns null. On failure or
 * exception it returns an Error, which onPostExecute passes to onError on the main thread. Success
 * and failure therefore reach the callback from different threads.
 */
package unnamed;

import android.os.AsyncTask;

import com.branoro.msmartsdk.b2blibs.common.Error;
import com.branoro.msmartsdk.b2blibs.common.http.JsonResolverB2B;
import com.branoro.msmartsdk.b2blibs.gateway.http.DeviceNew;
import com.branoro.msmartsdk.b2blibs.slk.GatewaySLKAdapter;
import com.branoro.msmartsdk.b2blibs.viewmodel.GatewayVM;

public final class GetDeviceInfoTask extends AsyncTask<Object, Object, Object> {
   final GatewayVM gatewayVm;
   final String familyId;
   final String deviceId;
   final String sn;
   final String type;
   final GatewayVM.OnGetDeviceNewCallBack callback;

   public GetDeviceInfoTask(GatewayVM gatewayVm, String familyId, String deviceId, String sn, String type, GatewayVM.OnGetDeviceNewCallBack callback) {
      this.gatewayVm = gatewayVm;
      this.familyId = familyId;
      this.deviceId = deviceId;
      this.sn = sn;
      this.type = type;
      this.callback = callback;
   }

   protected final Object doInBackground(Object[] params) {
      return this.fetchDeviceInfo();
   }

   protected final void onPostExecute(Object result) {
      Error error = (Error)result;
      super.onPostExecute(error);
      // A null result means success, and onComplete has already run in the background, so only
      // errors are reported here.
      if(this.callback != null && error != null) {
         this.callback.onError(error);
      }

   }

   protected final void onPreExecute() {
      super.onPreExecute();
   }

   private final Error fetchDeviceInfo() {
      try {
         GatewaySLKAdapter.PostResult deviceInfoResult = GatewayVM.getGatewayAdapter(this.gatewayVm).getDeviceInfo(this.familyId, this.deviceId, this.sn, this.type);
         if(!deviceInfoResult.isSuccess()) {
            // The adapter's error is flattened to its text under code -1, so the original error
            // object does not reach the caller.
            return new Error(-1, deviceInfoResult.getError().toString());
         } else {
            JsonResolverB2B resolver = new JsonResolverB2B(DeviceNew.class);
            DeviceNew deviceInfo = (DeviceNew)resolver.resolverHttpRespData(deviceInfoResult.getRawData());
            if(this.callback != null) {
               this.callback.onComplete(deviceInfo);
            }
         }
      } catch (Exception e) {
         // The exception is printed and returned as an error, so the callback gets onError.
         e.printStackTrace();
         return new Error(-1, e.toString());
      }

      // Returning null tells onPostExecute that nothing went wrong.
      return null;
   }
}
