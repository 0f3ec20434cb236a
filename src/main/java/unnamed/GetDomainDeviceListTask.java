package unnamed;

import android.os.AsyncTask;

import com.branoro.msmartsdk.b2blibs.common.Error;
import com.branoro.msmartsdk.b2blibs.common.http.JsonResolverB2B;
import com.branoro.msmartsdk.b2blibs.gateway.GWDomainBean;
import com.branoro.msmartsdk.b2blibs.gateway.http.DomainDeviceList;
import com.branoro.msmartsdk.b2blibs.slk.GatewaySLKAdapter;
import com.branoro.msmartsdk.b2blibs.viewmodel.GatewayVM;
import com.branoro.msmartsdk.common.utils.LogUtils;

import java.util.Iterator;
import java.util.List;

/**
 * Fetches the devices of one domain in a house and appends them to the caller's list. The task
 * result is an Error, or null on success.
 */
public final class GetDomainDeviceListTask extends AsyncTask<Object, Object, Object> {
   final GatewayVM gatewayVm;
   final String houseId;
   final String domainId;
   final List devices;
   final GatewayVM.OnGetDomainDeviceListCallBack callback;

   public GetDomainDeviceListTask(GatewayVM var1, String var2, String var3, List var4, GatewayVM.OnGetDomainDeviceListCallBack var5) {
      this.gatewayVm = var1;
      this.houseId = var2;
      this.domainId = var3;
      this.devices = var4;
      this.callback = var5;
   }

   protected final Object doInBackground(Object[] var1) {
      return this.fetchDomainDevices();
   }

   protected final void onPostExecute(Object var1) {
      Error var2 = (Error)var1;
      super.onPostExecute(var2);
      if(this.callback != null) {
         // A null result means success, and the callback gets the same list object that was passed
         // in.
         if(var2 == null) {
            this.callback.onComplete(this.devices);
         } else {
            this.callback.onError(var2);
         }
      }

   }

   protected final void onPreExecute() {
      super.onPreExecute();
   }

   /**
    * Returns null on success, otherwise an Error with code -1. Devices are appended, so anything
    * the list already held stays in it.
    */
   private final Error fetchDomainDevices() {
      try {
         GatewaySLKAdapter.PostResult var3 = GatewayVM.getGatewayAdapter(this.gatewayVm).getDomainDeviceList(this.domainId, this.houseId);
         if(!var3.isSuccess()) {
            Error var4 = new Error(-1, var3.getError().toString());
            return var4;
         } else {
            LogUtils.i(GatewayVM.getLogTag(), String.format("getDomainDeviceList success:%s", new Object[]{var3.getRawData()}));
            DomainDeviceList var5 = (DomainDeviceList)(new JsonResolverB2B(DomainDeviceList.class)).resolverHttpRespData(var3.getRawData());
            List var6 = var5.getDevicesList();
            // A null or empty device list from the server still counts as success and leaves the
            // list unchanged.
            if(var6 != null && var6.size() > 0) {
               Iterator var7 = var6.iterator();

               while(var7.hasNext()) {
                  DomainDeviceList.DomainDevice var8 = (DomainDeviceList.DomainDevice)var7.next();
                  this.devices.add(new GWDomainBean.GWDomainDevice(var8.getDevId(), var8.getDomainId(), var8.getHouseId(), var8.getNodeType()));
               }
            }
         }
      } catch (Exception var9) {
         LogUtils.e(GatewayVM.getLogTag(), var9.getMessage());
         Error var2 = new Error(-1, var9.getMessage());
         return var2;
      }

      return null;
   }
}
