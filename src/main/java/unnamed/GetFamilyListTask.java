package unnamed;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.branoro.msmartsdk.b2blibs.common.Error;
import com.branoro.msmartsdk.b2blibs.common.ErrorCode;
import com.branoro.msmartsdk.b2blibs.common.http.JsonResolverB2B;
import com.branoro.msmartsdk.b2blibs.gateway.GWBean;
import com.branoro.msmartsdk.b2blibs.gateway.GWFamilyBean;
import com.branoro.msmartsdk.b2blibs.gateway.http.GateWayStatusBean;
import com.branoro.msmartsdk.b2blibs.gateway.http.GatewayBean;
import com.branoro.msmartsdk.b2blibs.gateway.http.HomeList;
import com.branoro.msmartsdk.b2blibs.gateway.http.HouseInfo;
import com.branoro.msmartsdk.b2blibs.slk.GatewaySLKAdapter;
import com.branoro.msmartsdk.b2blibs.viewmodel.GatewayVM;
import com.branoro.msmartsdk.common.utils.LogUtils;

import java.util.Iterator;

/**
 * Rebuilds the view model's family list with one entry per house. A gateway bean with its status
 * is attached where the house has a gateway.
 */
public final class GetFamilyListTask extends AsyncTask<Object, Object, Object> {
   final GatewayVM gatewayVm;
   final GatewayVM.OnGetFamilyListCallBack callback;
   public GetFamilyListTask(GatewayVM var1, GatewayVM.OnGetFamilyListCallBack var2) {
      this.gatewayVm = var1;
      this.callback = var2;
   }
   protected final Object doInBackground(Object[] var1) {
      return this.fetchFamilyList();
   }

   protected final void onPostExecute(Object var1) {
      Error var2 = (Error)var1;
      super.onPostExecute(var2);
      if(this.callback != null) {
         if(var2 == null) {
            // The callback receives the view model's shared list, not a copy made here.
            this.callback.onComplete(GatewayVM.getFamilyList(this.gatewayVm));
         } else {
            this.callback.onError(var2);
         }
      }

   }

   protected final void onPreExecute() {
      super.onPreExecute();
      // Cleared on the main thread before the background fetch refills it, so entries from an
      // earlier run do not remain.
      GatewayVM.getFamilyList(this.gatewayVm).clear();
   }

   /**
    * A failed request or parse stops the whole run and returns its error, and families already
    * added stay in the list. Null means success, including an empty or missing house list.
    */
   private final Error fetchFamilyList() {
      try {
         GatewaySLKAdapter.PostResult var2 = GatewayVM.getGatewayAdapter(this.gatewayVm).getFamilyList();
         if(!var2.isSuccess()) {
            LogUtils.e(GatewayVM.getLogTag(), String.format("get gateway list failed:%s", new Object[]{var2.getError()}));
            return var2.getError();
         } else {
            LogUtils.i(GatewayVM.getLogTag(), String.format("get gateway list success:%s", new Object[]{var2.getRawData()}));
            JsonResolverB2B var24 = new JsonResolverB2B(HomeList.class);
            HomeList var25 = (HomeList)var24.resolverHttpRespData(var2.getRawData());
            if(var24.isSuccess()) {
               if(var25.getHouseinfos() == null || var25.getHouseinfos().size() == 0) {
                  return null;
               }

               Iterator var4 = var25.getHouseinfos().iterator();

               while(var4.hasNext()) {
                  HouseInfo var5 = (HouseInfo)var4.next();
                  GWFamilyBean var6 = new GWFamilyBean();
                  var6.setFamilyId(var5.houseid);
                  var6.setFamilyName(var5.housename);
                  var6.setUserId(var5.userid);
                  GatewaySLKAdapter.PostResult var7 = GatewayVM.getGatewayAdapter(this.gatewayVm).getGateway(var6.getFamilyId());
                  if(!var7.isSuccess()) {
                     LogUtils.e(GatewayVM.getLogTag(), String.format("get gateway failed:%s", new Object[]{var7.getError()}));
                     // A failed gateway lookup for one house ends the loop, so later houses are
                     // not listed.
                     return var7.getError();
                  }

                  LogUtils.i(GatewayVM.getLogTag(), String.format("get gateway info success:%s", new Object[]{var7.getRawData()}));
                  JsonResolverB2B var8 = new JsonResolverB2B(GatewayBean.class);
                  GatewayBean var9 = (GatewayBean)var8.resolverHttpRespData(var7.getRawData());
                  if(!var8.isSuccess()) {
                     return ErrorCode.createError(var8.getErrorCode());
                  }

                  // A house without a gateway id is still listed, just with no gateway bean.
                  if(TextUtils.isEmpty(var9.getGatewayid())) {
                     GatewayVM.getFamilyList(this.gatewayVm).add(var6);
                  } else {
                     GWBean var10 = new GWBean();
                     var10.setGatewayId(var9.getGatewayid());
                     var10.setGatewayName(var9.getGatewayname());
                     var10.setFamilyId(var6.getFamilyId());
                     GatewaySLKAdapter.PostResult var11 = GatewayVM.getGatewayAdapter(this.gatewayVm).transport(var10.getGatewayId(), "/gateway/get_status");
                     // A failed status request does not stop the run. The gateway is marked
                     // offline and not defending, with zero sub-devices.
                     if(!var11.isSuccess()) {
                        LogUtils.e(GatewayVM.getLogTag(), String.format("get gateway status failed:%s", new Object[]{var11.getError()}));
                        var10.setDefending(false);
                        var10.setSubDeviceCount(0);
                        var10.setOnline(false);
                     } else {
                        LogUtils.i(GatewayVM.getLogTag(), String.format("get gateway status success:%s", var11.getRawData()));
                        JsonResolverB2B var18 = new JsonResolverB2B(GateWayStatusBean.class);
                        GateWayStatusBean var19 = (GateWayStatusBean)var18.resolverHttpRespData(var11.getRawData());
                        // Online here only means the status reply parsed. Defending needs guard
                        // value 1, so any other value counts as not defending.
                        var10.setDefending(var18.isSuccess() && var19.getGuard() == 1);
                        var10.setSubDeviceCount(var18.isSuccess()?var19.getDevnum():0);
                        var10.setOnline(var18.isSuccess());
                     }

                     var6.setGatewayBean(var10);
                     GatewayVM.getFamilyList(this.gatewayVm).add(var6);
                  }
              }

              return null;
            } else {
               return ErrorCode.createError(var24.getErrorCode());
            }
         }
      } catch (Exception var20) {
         var20.printStackTrace();
         LogUtils.e(GatewayVM.getLogTag(), var20.getMessage());
         Error var1 = new Error(-1, var20.getMessage());
         return var1;
      }
   }
}
