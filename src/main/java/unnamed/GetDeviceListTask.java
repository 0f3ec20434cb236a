/*
 * Downloads a family's device list, rebuilds the local device table from it, and reports the list
 * to the callback. After a successful request with a non-null devices list, every stored device is
 * deleted first. The list is then walked, and each qualifying entry becomes a Device with a
 * decoded serial, added to both DevicePoolManager and the database. The whole unfiltered list is
 * passed to onComplete from the background thread, and a null list is reported as an empty list.
 * Failures come back as an Error that onPostExecute sends to onError on the main thread.
 */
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

public final class GetDeviceListTask extends AsyncTask<Object, Object, Object> {
   final GatewayVM gatewayVm;
   final String familyId;
   final String deviceId;
   final String sn;
   final String type;
   final GatewayVM.OnGetDeviceListNewCallBack callback;

   public GetDeviceListTask(GatewayVM gatewayVm, String familyId, String deviceId, String sn, String type, GatewayVM.OnGetDeviceListNewCallBack callback) {
      this.gatewayVm = gatewayVm;
      this.familyId = familyId;
      this.deviceId = deviceId;
      this.sn = sn;
      this.type = type;
      this.callback = callback;
   }

   protected final Object doInBackground(Object[] params) {
      return this.fetchDeviceList();
   }

   protected final void onPostExecute(Object result) {
      Error error = (Error)result;
      super.onPostExecute(error);
      if(this.callback != null && error != null) {
         this.callback.onError(error);
      }

   }

   protected final void onPreExecute() {
      super.onPreExecute();
   }

   private final Error fetchDeviceList() {
      try {
         GatewaySLKAdapter.PostResult deviceListResult = GatewayVM.getGatewayAdapter(this.gatewayVm).getDeviceList(this.familyId, this.deviceId, this.sn, this.type);
         DeviceList deviceList;
         if(!deviceListResult.isSuccess()) {
            LogUtils.e("get device list failed:" + deviceListResult.getRawData());
            // Unlike the single-device task, the adapter's own Error is returned unchanged, and
            // the raw reply data is logged.
            return deviceListResult.getError();
         } else {
            JsonResolverB2B resolver = new JsonResolverB2B(DeviceList.class);
            deviceList = (DeviceList)resolver.resolverHttpRespData(deviceListResult.getRawData());
            // The isSuccess test always holds in this branch, so only a null devices list decides
            // between the two outcomes.
            if(deviceListResult.isSuccess() && deviceList.devices != null) {
               // The table is emptied before any entry is added, so devices no longer listed do
               // not linger. An exception later in the loop leaves only the devices stored so far.
               DBManager.getInstance().getDeviceDao().deleteAll();

               Device device;


                     Iterator iterator = deviceList.devices.iterator();
                     while(iterator.hasNext()) {
                        DeviceNew listedDevice = (DeviceNew)iterator.next();
                        // only id type "0" is stored, appliance type 0x16 is skipped
                        if("0".equals(listedDevice.idType) && !"0x16".equals(listedDevice.devProps.applianceType)) {
                           device = new Device();
                           // The serial arrives encoded and is run through decodeAES with the
                           // SDK's data key, so the stored Device holds the decoded value.
                           String deviceSn = EncodeAndDecodeUtils.getInstance().decodeAES(listedDevice.devProps.sn, SDKContext.getInstance().getDataKey());
                           device.setDeviceType(listedDevice.devProps.applianceType);
                           device.setDeviceSN(deviceSn);
                           device.setDeviceName(listedDevice.devName);
                           device.setDeviceID(listedDevice.devId);
                           device.setDeviceSubtype(listedDevice.devProps.modelNumber);
                           // Each device goes into the in-memory pool first, then addOrUpdate
                           // writes it to the database.
                           DevicePoolManager.getInstance().addDevice(device);
                           DBManager.getInstance().getDeviceDao().addOrUpdate(device);
                        }
                     }
                       // onComplete receives every entry the server listed, including those the
                       // filter above did not store.
                       this.callback.onComplete(deviceList.devices);
               }
               else{
                   // A reply without a devices list still counts as success, reported as an empty
                   // list.
                   this.callback.onComplete(new ArrayList<DeviceNew>());
               }

         }
      } catch (Exception e) {
         e.printStackTrace();
         LogUtils.e(GatewayVM.getLogTag(), e.getMessage());
         // The exception message is wrapped under code -1, and onPostExecute turns it into
         // onError.
         return new Error(-1, e.getMessage());
      }

      return null;
   }
}
