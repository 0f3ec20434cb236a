/*
 * Polls the gateway off the main thread for a newly joined sub-device. querySubDevice fetches the
 * list and reads the first entry of data.nlist. If that entry is flagged new, it builds a
 * SubDevice from the node id, model id and node name, reports it to the listener and posts 4 to
 * release. Otherwise it posts 2 after 5 seconds so SubDeviceConfigHandler polls again, while a
 * failed request or parse error reports the error and posts 3. Listener calls happen on the
 * background thread.
 */
package unnamed;

import android.os.AsyncTask;

import com.branoro.msmartsdk.access.entity.SubDevice;
import com.branoro.msmartsdk.b2blibs.slk.GatewaySLKAdapter;
import com.branoro.msmartsdk.b2blibs.viewmodel.GatewaySubDeviceConfig;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SubDeviceListTask extends AsyncTask<Void, Void, Void> {
    
    final GatewaySubDeviceConfig config;
    final String gatewayId;

    public SubDeviceListTask(GatewaySubDeviceConfig config, String gatewayId) {
        this.config = config;
        this.gatewayId = gatewayId;
    }

    @Override
    protected Void doInBackground(Void[] objects) {
        // Always returns null; results reach the caller through the listener and handler rather
        // than the AsyncTask result.
        return querySubDevice();
    }

    @Override
    protected void onPostExecute(Void o) {
        super.onPostExecute(o);
    }

    private Void querySubDevice() {

        try {
            GatewaySLKAdapter adapter = GatewaySubDeviceConfig.getAdapter(config);
            GatewaySLKAdapter.PostResult result = adapter.getSubDeviceList(gatewayId);

            if (!result.isSuccess()) {
                LogUtils.e(GatewaySubDeviceConfig.getTag(config),
                        String.format("getSubDeviceList failed:%s",
                                result.getError()));
                // The error code is always -1, with the result's error text as the message.
                GatewaySubDeviceConfig.getListener(config).onError(
                        new MSmartErrorMessage(-1, result.getError().toString(), null));
                GatewaySubDeviceConfig.getHandler(config).sendEmptyMessage(3);
            } else {
                LogUtils.i(GatewaySubDeviceConfig.getTag(config),
                        String.format("getSubDeviceList success:%s",
                                result.getRawData()));
                // A body that is not a JSON object throws into the catch below.
                JSONObject jsonObject = new JSONObject(result.getRawData());

                // getJSONObject and getJSONArray throw when a key is missing. The catch below then
                // reports the error and sends message 3 to release.
                JSONArray nlistAry = jsonObject.getJSONObject("data")
                        .getJSONArray("nlist");
                // Only the first node is examined in each poll. An empty array falls through to
                // the delayed re-poll.
                if (nlistAry != null && nlistAry.length() > 0) {
                    JSONObject subDeviceObj = nlistAry.getJSONObject(0);
                    String nodeID = subDeviceObj.getString("nodeid");
                    // getBoolean throws if "new" is absent or not a boolean, and the value is
                    // boxed and then unboxed for the check.
                    Boolean isNew = subDeviceObj.getBoolean("new");
                    if (isNew) {
                        // nodeinfo, modelid and nodename are read only for a node flagged new.
                        JSONObject nodeInfo = subDeviceObj
                                .getJSONObject("nodeinfo");
                        String modelID = nodeInfo.getString("modelid");
                        String nodename = nodeInfo.getString("nodename");

                        LogUtils.d(GatewaySubDeviceConfig.getTag(config), "nodeID:" + nodeID + " isNew:" + isNew);
                        LogUtils.d(GatewaySubDeviceConfig.getTag(config), "modelID:" + modelID + " nodename:" + nodename);

                        SubDevice subDevice = new SubDevice();
                        subDevice.modelid = modelID;
                        subDevice.nodename = nodename;
                        subDevice.nodeid = nodeID;

                        GatewaySubDeviceConfig.getListener(config).onSuccess(subDevice);

                        GatewaySubDeviceConfig.getHandler(config).sendEmptyMessage(4); // 查询到新增加的就释放
                        // Returning here skips the delayed re-poll below.
                        return null;
                    }
                }
                // nothing new yet, query again later
                GatewaySubDeviceConfig.getHandler(config).sendEmptyMessageDelayed(2, 5000);
            }
        } catch (Exception e) {
            e.printStackTrace();
            GatewaySubDeviceConfig.getListener(config).onError(
                    new MSmartErrorMessage(-1, e.toString(), null));
            // Message 3 releases the config through SubDeviceConfigHandler after the listener has
            // been told.
            GatewaySubDeviceConfig.getHandler(config).sendEmptyMessage(3);
        }
        return null;
    }
}
