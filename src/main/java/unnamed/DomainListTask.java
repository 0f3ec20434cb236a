/*
 * Fetches a gateway's domain list in the background and hands it to a callback. onPreExecute
 * empties the caller's list on the main thread, and queryDomainList then fills it with one
 * GWDomainBean per domain id and name. onPostExecute passes that same list object to onComplete,
 * or passes the Error to onError. The list is shared with the caller, so its contents change while
 * the task runs.
 */
package unnamed;

import android.os.AsyncTask;

import com.branoro.msmartsdk.b2blibs.common.Error;
import com.branoro.msmartsdk.b2blibs.common.http.JsonResolverB2B;
import com.branoro.msmartsdk.b2blibs.gateway.GWDomainBean;
import com.branoro.msmartsdk.b2blibs.gateway.http.DomainList;
import com.branoro.msmartsdk.b2blibs.slk.GatewaySLKAdapter;
import com.branoro.msmartsdk.b2blibs.viewmodel.GatewayVM;
import com.branoro.msmartsdk.common.utils.LogUtils;

import java.util.List;

public final class DomainListTask extends AsyncTask<Void, Void, Error> {
    
    final GatewayVM gatewayVM;
    /**
     * The caller owns this raw list; it is cleared and refilled on each run and returned as the
     * result.
     */
    final List domainBeans;
    final String gatewayId;
    final GatewayVM.OnGetDomainListCallBack callBack;

    public DomainListTask(GatewayVM gatewayVM, List domainBeans, String gatewayId,
                          GatewayVM.OnGetDomainListCallBack callBack) {
        this.gatewayVM = gatewayVM;
        this.domainBeans = domainBeans;
        this.gatewayId = gatewayId;
        this.callBack = callBack;
    }

    @Override
    protected Error doInBackground(Void[] objects) {
        return queryDomainList();
    }

    @Override
    protected void onPostExecute(Error error) {
        super.onPostExecute(error);

        if (null != callBack) {
            if (null == error) {
                callBack.onComplete(domainBeans);
            } else {
                callBack.onError(error);
            }
        }

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The list is cleared before the background step starts, so entries do not pile up when
        // the same list is reused.
        domainBeans.clear();
    }

    private Error queryDomainList() {

        // Stays null on success, which onPostExecute reads as the success case.
        Error error = null;

        try {
            GatewaySLKAdapter adapter = GatewayVM.getGatewayAdapter(gatewayVM);
            GatewaySLKAdapter.PostResult result = adapter.getDomainList(gatewayId);
            if (!result.isSuccess()) {
                error = new Error(-1, result.getError().toString());
            } else {
                JsonResolverB2B<DomainList> resolver = new JsonResolverB2B<>(DomainList.class);
                // If parsing yields a null DomainList, the getList call throws and the catch turns
                // it into an Error.
                DomainList domainList = resolver.resolverHttpRespData(result.getRawData());
                List<DomainList.Domain> domientList = domainList.getList();
                for (DomainList.Domain domain : domientList) {
                    GWDomainBean domainBean = new GWDomainBean(domain.getID(), domain.getName());
                    // Beans are added in reply order. If an exception hits partway through, the
                    // entries already added stay in the list while the callback gets onError.
                    domainBeans.add(domainBean);
                }
            }
        } catch (Exception exception) {
            LogUtils.e(GatewayVM.getLogTag(), exception.getMessage());
            // getMessage can be null for some exceptions, in which case the Error text is null.
            error = new Error(-1, exception.getMessage());
        }

        return error;

    }
}
