package unnamed;

import android.os.AsyncTask;

import com.branoro.msmartsdk.access.SDKContext;
import com.branoro.msmartsdk.access.dao.DBManager;
import com.branoro.msmartsdk.access.entity.Device;
import com.branoro.msmartsdk.b2blibs.common.Error;
import com.branoro.msmartsdk.b2blibs.common.http.JsonResolverB2B;
import com.branoro.msmartsdk.b2blibs.gateway.http.DeviceList;
import com.branoro.msmartsdk.b2blibs.gateway.http.DeviceNew;
import com.branoro.msmartsdk.b2blibs.slk.GatewaySLKAdapter;
import com.branoro.msmartsdk.b2blibs.viewmodel.GatewayVM;
import com.branoro.msmartsdk.business.internal.DevicePoolManager;
import com.branoro.msmartsdk.common.utils.EncodeAndDecodeUtils;
import com.branoro.msmartsdk.common.utils.LogUtils;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Fetches the family's device list, replaces the local device table with it, and adds the kept
 * devices to the device pool.
 */
public final class GetDeviceListTask extends AsyncTask<Object, Object, Object> {
   final GatewayVM gatewayVm;
   final String familyId;
   final String deviceId;
   final String sn;
   final String type;
   final GatewayVM.OnGetDeviceListNewCallBack callback;

   public GetDeviceListTask(GatewayVM var1, String var2, String var3, String var4, String var5, GatewayVM.OnGetDeviceListNewCallBack var6) {
      this.gatewayVm = var1;
      this.familyId = var2;
      this.deviceId = var3;
      this.sn = var4;
      this.type = var5;
      this.callback = var6;
   }

   protected final Object doInBackground(Object[] var1) {
      return this.fetchDeviceList();
   }

   protected final void onPostExecute(Object var1) {
      Error var2 = (Error)var1;
      super.onPostExecute(var2);
      // A null result calls nothing, because onComplete is called on the worker thread inside
      // fetchDeviceList.
      if(this.callback != null && var2 != null) {
         this.callback.onError(var2);
      }

   }

   protected final void onPreExecute() {
      super.onPreExecute();
   }

   private final Error fetchDeviceList() {
      try {
         GatewaySLKAdapter.PostResult var2 = GatewayVM.getGatewayAdapter(this.gatewayVm).getDeviceList(this.familyId, this.deviceId, this.sn, this.type);
         DeviceList var3;
         if(!var2.isSuccess()) {
            LogUtils.e("get device list failed:" + var2.getRawData());
            return var2.getError();
         } else {
            JsonResolverB2B var4 = new JsonResolverB2B(DeviceList.class);
            var3 = (DeviceList)var4.resolverHttpRespData(var2.getRawData());
            if(var2.isSuccess() && var3.devices != null) {
               // The whole table is wiped before re-adding, so devices the server no longer
               // returns disappear from local storage. The device pool is only added to here,
               // never cleared.
               DBManager.getInstance().getDeviceDao().deleteAll();

               Device var5;


                     Iterator var6 = var3.devices.iterator();
                     while(var6.hasNext()) {
                        DeviceNew var7 = (DeviceNew)var6.next();
                        // only id type "0" is stored, appliance type 0x16 is skipped
                        if("0".equals(var7.idType) && !"0x16".equals(var7.devProps.applianceType)) {
                           var5 = new Device();
                           // The serial number is decoded with the SDK data key before it is
                           // stored.
                           String var8 = EncodeAndDecodeUtils.getInstance().decodeAES(var7.devProps.sn, SDKContext.getInstance().getDataKey());
                           var5.setDeviceType(var7.devProps.applianceType);
                           var5.setDeviceSN(var8);
                           var5.setDeviceName(var7.devName);
                           var5.setDeviceID(var7.devId);
                           var5.setDeviceSubtype(var7.devProps.modelNumber);
                           DevicePoolManager.getInstance().addDevice(var5);
                           DBManager.getInstance().getDeviceDao().addOrUpdate(var5);
                        }
                     }
                       // The callback gets every returned device, including those filtered out of
                       // storage above.
                       this.callback.onComplete(var3.devices);
               }
               else{
                   // A reply without a device list reports an empty list and leaves the local
                   // table untouched.
                   this.callback.onComplete(new ArrayList<DeviceNew>());
               }

         }
      } catch (Exception var9) {
         var9.printStackTrace();
         LogUtils.e(GatewayVM.getLogTag(), var9.getMessage());
         Error var1 = new Error(-1, var9.getMessage());
         return var1;
      }

      return null;
   }
}
