/*
 * Builds the list of a home's gateway sub-devices in the background. It fetches the node list and
 * makes a GWSubDeviceBean per node from its id and node info. For each node it then calls
 * GatewayVM.fetchSubDeviceSync to fill in guard, status and end list. The beans are appended to
 * the list given to the constructor, and onPostExecute passes that list or the Error to the
 * callback on the UI thread.
 */
package unnamed;

import android.os.AsyncTask;

import com.branoro.msmartsdk.b2blibs.common.Error;
import com.branoro.msmartsdk.b2blibs.common.http.JsonResolverB2B;
import com.branoro.msmartsdk.b2blibs.gateway.GWSubDeviceBean;
import com.branoro.msmartsdk.b2blibs.gateway.http.SubDeviceList;
import com.branoro.msmartsdk.b2blibs.slk.GatewaySLKAdapter;
import com.branoro.msmartsdk.b2blibs.viewmodel.GatewayVM;
import com.branoro.msmartsdk.common.utils.LogUtils;

import java.util.Iterator;
import java.util.List;

public final class GetSubDeviceListTask extends AsyncTask<Object, Object, Error> {
    final GatewayVM gatewayVM;
    final GatewayVM.OnGetSubDeviceListCallBack callback;
    final List subDeviceList;
    final String homeId;

    public GetSubDeviceListTask(GatewayVM gatewayVM,
                                GatewayVM.OnGetSubDeviceListCallBack callback,
                                List subDeviceList,
                                String homeId) {
        this.gatewayVM = gatewayVM;
        this.callback = callback;
        this.subDeviceList = subDeviceList;
        this.homeId = homeId;
    }

    /**
     * Runs on the worker thread and returns null on success. A failed request gives code -1 with
     * the adapter error's text, and any exception gives code -1 with the exception text. After an
     * exception, beans added before it stay in the list, but the callback receives only the error.
     */
    private Error fetchSubDeviceList() {
        try {
            GatewaySLKAdapter.PostResult subDeviceListResult = GatewayVM.getGatewayAdapter(this.gatewayVM)
                    .getSubDeviceList(this.homeId);

            if (!subDeviceListResult.isSuccess()) {
                LogUtils.e(GatewayVM.getLogTag(),
                        String.format("getSubDeviceList failed:%s", subDeviceListResult.getError()));
                return new Error(-1, subDeviceListResult.getError().toString());
            }

            LogUtils.i(GatewayVM.getLogTag(),
                    String.format("getSubDeviceList success:%s", subDeviceListResult.getRawData()));

            JsonResolverB2B<SubDeviceList> resolver = new JsonResolverB2B<>(SubDeviceList.class);
            SubDeviceList subDeviceListResp =
                    (SubDeviceList) resolver.resolverHttpRespData(subDeviceListResult.getRawData());

            List nodeList = subDeviceListResp.getList();
            // An empty or missing node list is a success that leaves the list unchanged.
            if (nodeList != null && nodeList.size() > 0) {
                Iterator it = nodeList.iterator();
                while (it.hasNext()) {
                    SubDeviceList.nlist gwNode = (SubDeviceList.nlist) it.next();
                    GWSubDeviceBean subDeviceBean = new GWSubDeviceBean(this.homeId);
                    subDeviceBean.setNodeId(gwNode.nodeid);
                    subDeviceBean.setDeviceName(gwNode.nodeinfo.deviceName);
                    subDeviceBean.setModelId(gwNode.nodeinfo.modelid);
                    subDeviceBean.setNodeName(gwNode.nodeinfo.nodename);

                    // This call is made once per node, one after another on this worker thread. A
                    // list of 5 nodes makes 5 of these calls after the list request.
                    GWSubDeviceBean subDevice = GatewayVM.fetchSubDeviceSync(
                            this.gatewayVM,
                            this.homeId,
                            gwNode.nodeid,
                            gwNode.nodeinfo.modelid);

                    // When the detail lookup returns null, the bean is still added, carrying only
                    // the node id, names and model id from the list.
                    if (subDevice != null) {
                        subDeviceBean.setGuard(subDevice.getGuard());
                        subDeviceBean.setStatus(subDevice.getStatus());
                        subDeviceBean.setEndList(subDevice.getEndList());
                    }

                    this.subDeviceList.add(subDeviceBean);
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            return new Error(-1, exception.toString());
        }
        return null;
    }

    @Override
    protected final Error doInBackground(Object[] params) {
        return fetchSubDeviceList();
    }

    @Override
    protected final void onPostExecute(Error error) {
        super.onPostExecute(error);
        if (this.callback != null) {
            if (error == null) {
                this.callback.onComplete(this.subDeviceList);
            } else {
                this.callback.onError(error);
            }
        }
    }
}
