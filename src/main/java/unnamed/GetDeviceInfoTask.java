package unnamed;

import android.os.AsyncTask;

import com.branoro.msmartsdk.b2blibs.common.Error;
import com.branoro.msmartsdk.b2blibs.common.http.JsonResolverB2B;
import com.branoro.msmartsdk.b2blibs.gateway.http.DeviceNew;
import com.branoro.msmartsdk.b2blibs.slk.GatewaySLKAdapter;
import com.branoro.msmartsdk.b2blibs.viewmodel.GatewayVM;

/**
 * Fetches one device's details. onComplete is called from doInBackground on the worker thread, and
 * only errors reach the callback through onPostExecute on the main thread.
 */
public final class GetDeviceInfoTask extends AsyncTask<Object, Object, Object> {
   final GatewayVM gatewayVm;
   final String familyId;
   final String deviceId;
   final String sn;
   final String type;
   final GatewayVM.OnGetDeviceNewCallBack callback;

   public GetDeviceInfoTask(GatewayVM var1, String var2, String var3, String var4, String var5, GatewayVM.OnGetDeviceNewCallBack var6) {
      this.gatewayVm = var1;
      this.familyId = var2;
      this.deviceId = var3;
      this.sn = var4;
      this.type = var5;
      this.callback = var6;
   }

   protected final Object doInBackground(Object[] var1) {
      return this.fetchDeviceInfo();
   }

   protected final void onPostExecute(Object var1) {
      Error var2 = (Error)var1;
      super.onPostExecute(var2);
      // A null result calls nothing, because onComplete already ran in the background.
      if(this.callback != null && var2 != null) {
         this.callback.onError(var2);
      }

   }

   protected final void onPreExecute() {
      super.onPreExecute();
   }

   private final Error fetchDeviceInfo() {
      try {
         GatewaySLKAdapter.PostResult var2 = GatewayVM.getGatewayAdapter(this.gatewayVm).getDeviceInfo(this.familyId, this.deviceId, this.sn, this.type);
         if(!var2.isSuccess()) {
            Error var5 = new Error(-1, var2.getError().toString());
            return var5;
         } else {
            JsonResolverB2B var3 = new JsonResolverB2B(DeviceNew.class);
            DeviceNew var4 = (DeviceNew)var3.resolverHttpRespData(var2.getRawData());
            if(this.callback != null) {
               this.callback.onComplete(var4);
            }
         }
      } catch (Exception var7) {
         // The exception is printed and returned as an error, so the callback gets onError.
         var7.printStackTrace();
         return new Error(-1, var7.toString());
      }

      return null;
   }
}
