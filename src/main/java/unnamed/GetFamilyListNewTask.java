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

/**
 * Rebuilds the view model's family list of GWFamilyNewBean entries, one per house, with no gateway
 * lookups.
 */
public final class GetFamilyListNewTask extends AsyncTask<Object, Object, Object> {
   final GatewayVM gatewayVm;
   final GatewayVM.OnGetFamilyListNewCallBack callback;

   public GetFamilyListNewTask(GatewayVM var1, GatewayVM.OnGetFamilyListNewCallBack var2) {
      this.gatewayVm = var1;
      this.callback = var2;
   }

   protected final Object doInBackground(Object[] var1) {
      return this.fetchFamilyListNew();
   }

   protected final void onPostExecute(Object var1) {
      Error var2 = (Error)var1;
      super.onPostExecute(var2);
      if(this.callback != null) {
         if(var2 == null) {
            // The callback receives the view model's shared list, not a copy made here.
            this.callback.onComplete(GatewayVM.getFamilyListNew(this.gatewayVm));
         } else {
            this.callback.onError(var2);
         }
      }

   }

   protected final void onPreExecute() {
      super.onPreExecute();
      // Cleared on the main thread before the fetch, so running the task again does not duplicate
      // houses.
      GatewayVM.getFamilyListNew(this.gatewayVm).clear();
   }

   /**
    * Null means success, including an empty or missing house list. Failures return the request
    * error, an error from the parser's code, or code -1 with the exception message.
    */
   private final Error fetchFamilyListNew() {
      try {
         HomeList var22;
         Iterator var3;
         HouseInfo var4;
         GWFamilyNewBean var5;
         GatewaySLKAdapter.PostResult var2 = GatewayVM.getGatewayAdapter(this.gatewayVm).getFamilyListNew();
         if(!var2.isSuccess()) {
            LogUtils.e(GatewayVM.getLogTag(), String.format("get gateway list failed:%s", new Object[]{var2.getError()}));
            return var2.getError();
         } else {
            JsonResolverB2B var23 = new JsonResolverB2B(HomeList.class);
            var22 = (HomeList)var23.resolverHttpRespData(var2.getRawData());
            if(var23.isSuccess()) {
               if(var22.getHouseinfos() == null || var22.getHouseinfos().size() == 0) {
                  return null;
               }

               var3 = var22.getHouseinfos().iterator();

               while(var3.hasNext()) {
                  var4 = (HouseInfo)var3.next();
                  var5 = new GWFamilyNewBean(var4.houseid, var4.housename, var4.userid);
                  GatewayVM.getFamilyListNew(this.gatewayVm).add(var5);
               }

               return null;
            } else {
               return ErrorCode.createError(var23.getErrorCode());
            }
         }
      } catch (Exception var7) {
         var7.printStackTrace();
         LogUtils.e(GatewayVM.getLogTag(), var7.getMessage());
         Error var1 = new Error(-1, var7.getMessage());
         return var1;
      }
   }
}
