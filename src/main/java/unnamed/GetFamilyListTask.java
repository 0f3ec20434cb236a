/*
 * Builds the view model's family list, attaching each family's gateway and its live status. After
 * onPreExecute empties the shared list, fetchFamilyList fetches the home list. For each house it
 * calls getGateway: a family with no gateway id is added bare. Otherwise a GWBean is filled from a
 * "/gateway/get_status" transport call and attached before the family is added. All requests run
 * one after another on the background thread, so N houses that all have gateways cost 1 + 2N
 * adapter calls. onPostExecute delivers the list or the Error.
 */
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

public final class GetFamilyListTask extends AsyncTask<Object, Object, Object> {
   final GatewayVM gatewayVm;
   final GatewayVM.OnGetFamilyListCallBack callback;
   public GetFamilyListTask(GatewayVM gatewayVm, GatewayVM.OnGetFamilyListCallBack callback) {
      this.gatewayVm = gatewayVm;
      this.callback = callback;
   }
   protected final Object doInBackground(Object[] params) {
      return this.fetchFamilyList();
   }

   protected final void onPostExecute(Object result) {
      Error error = (Error)result;
      super.onPostExecute(error);
      if(this.callback != null) {
         if(error == null) {
            this.callback.onComplete(GatewayVM.getFamilyList(this.gatewayVm));
         } else {
            this.callback.onError(error);
         }
      }

   }

   protected final void onPreExecute() {
      super.onPreExecute();
      // The list is emptied on the main thread before the background loop starts appending to it.
      GatewayVM.getFamilyList(this.gatewayVm).clear();
   }

   private final Error fetchFamilyList() {
      try {
         GatewaySLKAdapter.PostResult familyListResult = GatewayVM.getGatewayAdapter(this.gatewayVm).getFamilyList();
         if(!familyListResult.isSuccess()) {
            LogUtils.e(GatewayVM.getLogTag(), String.format("get gateway list failed:%s", familyListResult.getError()));
            return familyListResult.getError();
         } else {
            LogUtils.i(GatewayVM.getLogTag(), String.format("get gateway list success:%s", familyListResult.getRawData()));
            JsonResolverB2B homeListResolver = new JsonResolverB2B(HomeList.class);
            HomeList homeList = (HomeList)homeListResolver.resolverHttpRespData(familyListResult.getRawData());
            if(homeListResolver.isSuccess()) {
               // No houses is a successful, empty result rather than an error.
               if(homeList.getHouseinfos() == null || homeList.getHouseinfos().size() == 0) {
                  return null;
               }

               Iterator iterator = homeList.getHouseinfos().iterator();

               while(iterator.hasNext()) {
                  HouseInfo houseInfo = (HouseInfo)iterator.next();
                  GWFamilyBean family = new GWFamilyBean();
                  family.setFamilyId(houseInfo.houseid);
                  family.setFamilyName(houseInfo.housename);
                  family.setUserId(houseInfo.userid);
                  // A failed gateway lookup aborts the whole fetch. With three houses where the
                  // second lookup fails, the list keeps only the first family, yet the caller gets
                  // onError.
                  GatewaySLKAdapter.PostResult gatewayResult = GatewayVM.getGatewayAdapter(this.gatewayVm).getGateway(family.getFamilyId());
                  if(!gatewayResult.isSuccess()) {
                     LogUtils.e(GatewayVM.getLogTag(), String.format("get gateway failed:%s", gatewayResult.getError()));
                     return gatewayResult.getError();
                  }

                  LogUtils.i(GatewayVM.getLogTag(), String.format("get gateway info success:%s", gatewayResult.getRawData()));
                  JsonResolverB2B gatewayResolver = new JsonResolverB2B(GatewayBean.class);
                  GatewayBean gatewayInfo = (GatewayBean)gatewayResolver.resolverHttpRespData(gatewayResult.getRawData());
                  // A gateway reply that does not parse also ends the loop, with families already
                  // added left in the list.
                  if(!gatewayResolver.isSuccess()) {
                     return ErrorCode.createError(gatewayResolver.getErrorCode());
                  }

                  // An empty gateway id means the house has no gateway, so the family is stored
                  // without a GWBean.
                  if(TextUtils.isEmpty(gatewayInfo.getGatewayid())) {
                     GatewayVM.getFamilyList(this.gatewayVm).add(family);
                  } else {
                     GWBean gatewayBean = new GWBean();
                     gatewayBean.setGatewayId(gatewayInfo.getGatewayid());
                     gatewayBean.setGatewayName(gatewayInfo.getGatewayname());
                     gatewayBean.setFamilyId(family.getFamilyId());
                     // A failed status call is not fatal: the gateway is recorded as offline, not
                     // defending, and with zero sub-devices.
                     GatewaySLKAdapter.PostResult statusResult = GatewayVM.getGatewayAdapter(this.gatewayVm).transport(gatewayBean.getGatewayId(), "/gateway/get_status");
                     if(!statusResult.isSuccess()) {
                        LogUtils.e(GatewayVM.getLogTag(), String.format("get gateway status failed:%s", statusResult.getError()));
                        gatewayBean.setDefending(false);
                        gatewayBean.setSubDeviceCount(0);
                        gatewayBean.setOnline(false);
                     } else {
                        LogUtils.i(GatewayVM.getLogTag(), String.format("get gateway status success:%s", statusResult.getRawData()));
                        JsonResolverB2B statusResolver = new JsonResolverB2B(GateWayStatusBean.class);
                        GateWayStatusBean status = (GateWayStatusBean)statusResolver.resolverHttpRespData(statusResult.getRawData());
                        // Status fields count only if the status reply parsed. Defending needs
                        // guard equal to 1, so guard 0 gives false; devnum is used, otherwise 0;
                        // and online simply mirrors the parse result.
                        gatewayBean.setDefending(statusResolver.isSuccess() && status.getGuard() == 1);
                        gatewayBean.setSubDeviceCount(statusResolver.isSuccess()?status.getDevnum():0);
                        gatewayBean.setOnline(statusResolver.isSuccess());
                     }

                     // The gateway is attached before the family is added, so each listed family
                     // is complete once it appears.
                     family.setGatewayBean(gatewayBean);
                     GatewayVM.getFamilyList(this.gatewayVm).add(family);
                  }
              }

              return null;
            } else {
               // A home list that fails to parse becomes an Error from the resolver's error code.
               return ErrorCode.createError(homeListResolver.getErrorCode());
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
         LogUtils.e(GatewayVM.getLogTag(), e.getMessage());
         // Exceptions are printed, logged and reported under code -1, leaving any families added
         // so far in the list.
         return new Error(-1, e.getMessage());
      }
   }
}
