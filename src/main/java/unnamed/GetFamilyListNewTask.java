/*
 * Rebuilds the view model's new-style family list from the server's home list. onPreExecute clears
 * the shared list on the main thread. fetchFamilyListNew then fetches and parses a HomeList in the
 * background, appending one GWFamilyNewBean built from each house's id, name and user id.
 * onPostExecute hands the shared list itself to onComplete, or the Error to onError. Each run
 * clears the same list, so one run should finish before another starts.
 */
package unnamed;

import android.os.AsyncTask;

import com.branoro.msmartsdk.b2blibs.common.Error;
import com.branoro.msmartsdk.b2blibs.common.ErrorCode;
import com.branoro.msmartsdk.b2blibs.common.http.JsonResolverB2B;
import com.branoro.msmartsdk.b2blibs.gateway.GWFamilyNewBean;
import com.branoro.msmartsdk.b2blibs.gateway.http.HomeList;
import com.branoro.msmartsdk.b2blibs.gateway.http.HouseInfo;
import com.branoro.msmartsdk.b2blibs.slk.GatewaySLKAdapter;
import com.branoro.msmartsdk.b2blibs.viewmodel.GatewayVM;
import com.branoro.msmartsdk.common.utils.LogUtils;

import java.util.Iterator;

public final class GetFamilyListNewTask extends AsyncTask<Object, Object, Object> {
   final GatewayVM gatewayVm;
   final GatewayVM.OnGetFamilyListNewCallBack callback;

   public GetFamilyListNewTask(GatewayVM gatewayVm, GatewayVM.OnGetFamilyListNewCallBack callback) {
      this.gatewayVm = gatewayVm;
      this.callback = callback;
   }

   protected final Object doInBackground(Object[] params) {
      return this.fetchFamilyListNew();
   }

   protected final void onPostExecute(Object result) {
      Error error = (Error)result;
      super.onPostExecute(error);
      if(this.callback != null) {
         if(error == null) {
            this.callback.onComplete(GatewayVM.getFamilyListNew(this.gatewayVm));
         } else {
            this.callback.onError(error);
         }
      }

   }

   protected final void onPreExecute() {
      super.onPreExecute();
      // Clearing happens before the request, so a failed fetch leaves the list empty rather than
      // holding the previous result.
      GatewayVM.getFamilyListNew(this.gatewayVm).clear();
   }

   private final Error fetchFamilyListNew() {
      try {
         HomeList homeList;
         Iterator iterator;
         HouseInfo houseInfo;
         GWFamilyNewBean family;
         GatewaySLKAdapter.PostResult familyListResult = GatewayVM.getGatewayAdapter(this.gatewayVm).getFamilyListNew();
         if(!familyListResult.isSuccess()) {
            LogUtils.e(GatewayVM.getLogTag(), String.format("get gateway list failed:%s", familyListResult.getError()));
            // The adapter's Error is returned unchanged after being logged.
            return familyListResult.getError();
         } else {
            JsonResolverB2B resolver = new JsonResolverB2B(HomeList.class);
            homeList = (HomeList)resolver.resolverHttpRespData(familyListResult.getRawData());
            // Parse success is judged by the resolver, and its error code is turned into an Error
            // in the else branch.
            if(resolver.isSuccess()) {
               if(homeList.getHouseinfos() == null || homeList.getHouseinfos().size() == 0) {
                  // A home list with no houses counts as success, so the caller receives the
                  // now-empty list.
                  return null;
               }

               iterator = homeList.getHouseinfos().iterator();

               while(iterator.hasNext()) {
                  houseInfo = (HouseInfo)iterator.next();
                  family = new GWFamilyNewBean(houseInfo.houseid, houseInfo.housename, houseInfo.userid);
                  GatewayVM.getFamilyListNew(this.gatewayVm).add(family);
               }

               return null;
            } else {
               // ErrorCode.createError maps the resolver's error code to the Error reported
               // through onError.
               return ErrorCode.createError(resolver.getErrorCode());
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
         LogUtils.e(GatewayVM.getLogTag(), e.getMessage());
         return new Error(-1, e.getMessage());
      }
   }
}
