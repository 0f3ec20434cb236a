/*
 * Loads the devices that belong to one domain of a house and appends them to a list the caller
 * supplies. fetchDomainDevices runs in the background, parses the adapter's reply, and adds one
 * GWDomainBean.GWDomainDevice per returned entry. onPostExecute then passes that same list object
 * to onComplete, or the Error to onError. The list is appended to and never cleared here, so
 * anything already in it stays.
 */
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

public final class GetDomainDeviceListTask extends AsyncTask<Object, Object, Object> {
   final GatewayVM gatewayVm;
   final String houseId;
   final String domainId;
   /**
    * This caller-owned list is filled in place from the background thread and later returned as
    * the result.
    */
   final List devices;
   final GatewayVM.OnGetDomainDeviceListCallBack callback;

   public GetDomainDeviceListTask(GatewayVM gatewayVm, String houseId, String domainId, List devices, GatewayVM.OnGetDomainDeviceListCallBack callback) {
      this.gatewayVm = gatewayVm;
      this.houseId = houseId;
      this.domainId = domainId;
      this.devices = devices;
      this.callback = callback;
   }

   protected final Object doInBackground(Object[] params) {
      return this.fetchDomainDevices();
   }

   protected final void onPostExecute(Object result) {
      Error error = (Error)result;
      super.onPostExecute(error);
      // Both outcomes are reported here on the main thread, with the shared list as the success
      // value.
      if(this.callback != null) {
         if(error == null) {
            this.callback.onComplete(this.devices);
         } else {
            this.callback.onError(error);
         }
      }

   }

   protected final void onPreExecute() {
      super.onPreExecute();
   }

   private final Error fetchDomainDevices() {
      try {
         // The adapter takes the domain id before the house id, the reverse of the constructor's
         // order.
         GatewaySLKAdapter.PostResult domainDeviceListResult = GatewayVM.getGatewayAdapter(this.gatewayVm).getDomainDeviceList(this.domainId, this.houseId);
         if(!domainDeviceListResult.isSuccess()) {
            return new Error(-1, domainDeviceListResult.getError().toString());
         } else {
            LogUtils.i(GatewayVM.getLogTag(), String.format("getDomainDeviceList success:%s", domainDeviceListResult.getRawData()));
            DomainDeviceList domainDeviceList = (DomainDeviceList)(new JsonResolverB2B(DomainDeviceList.class)).resolverHttpRespData(domainDeviceListResult.getRawData());
            List domainDevices = domainDeviceList.getDevicesList();
            // A null or empty reply leaves the list untouched and still ends in onComplete.
            if(domainDevices != null && domainDevices.size() > 0) {
               Iterator iterator = domainDevices.iterator();

               while(iterator.hasNext()) {
                  DomainDeviceList.DomainDevice domainDevice = (DomainDeviceList.DomainDevice)iterator.next();
                  // Each entry copies its device id, domain id, house id and node type from the
                  // parsed record.
                  this.devices.add(new GWDomainBean.GWDomainDevice(domainDevice.getDevId(), domainDevice.getDomainId(), domainDevice.getHouseId(), domainDevice.getNodeType()));
               }
            }
         }
      } catch (Exception e) {
         LogUtils.e(GatewayVM.getLogTag(), e.getMessage());
         // Entries appended before an exception stay in the list, although the caller gets
         // onError.
         return new Error(-1, e.getMessage());
      }

      return null;
   }
}
