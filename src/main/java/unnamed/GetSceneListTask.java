/*
 * Loads a home's scenes off the main thread. doInBackground asks the gateway adapter for the scene
 * list, decodes and parses the answer, and appends one GWSceneBean per scene to the list given to
 * the constructor. It returns null on success or an Error. onPostExecute then hands that same
 * list, or the error, to the callback on the UI thread. Entries already in the list are kept, with
 * new scenes after them.
 */
package unnamed;

import android.os.AsyncTask;

import com.branoro.msmartsdk.b2blibs.common.Error;
import com.branoro.msmartsdk.b2blibs.common.ErrorCode;
import com.branoro.msmartsdk.b2blibs.common.http.JsonResolverB2B;
import com.branoro.msmartsdk.b2blibs.gateway.GWSceneBean;
import com.branoro.msmartsdk.b2blibs.gateway.http.SceneList;
import com.branoro.msmartsdk.b2blibs.slk.GatewaySLKAdapter;
import com.branoro.msmartsdk.b2blibs.viewmodel.GatewayVM;
import com.branoro.msmartsdk.common.utils.LogUtils;

import java.net.URLDecoder;
import java.util.Iterator;
import java.util.List;

public final class GetSceneListTask extends AsyncTask<Object, Object, Error> {
    final GatewayVM gatewayVM;
    final GatewayVM.OnGetSceneListCallBack callback;
    final List sceneList;
    final String homeId;

    public GetSceneListTask(GatewayVM gatewayVM,
                            GatewayVM.OnGetSceneListCallBack callback,
                            List sceneList,
                            String homeId) {
        this.gatewayVM = gatewayVM;
        this.callback = callback;
        this.sceneList = sceneList;
        this.homeId = homeId;
    }

    /**
     * Every failure is returned as an Error rather than thrown. A failed request returns the
     * adapter's own error, and any exception becomes an Error with code -1 and the exception text.
     */
    private Error fetchSceneList() {
        try {
            GatewaySLKAdapter.PostResult sceneListResult = GatewayVM.getGatewayAdapter(this.gatewayVM)
                    .getSceneList(this.homeId, 2);
            if (!sceneListResult.isSuccess()) {
                LogUtils.e(GatewayVM.getLogTag(),
                        String.format("get scene list failed:%s", sceneListResult.getError()));
                return sceneListResult.getError();
            }
            String rawData = sceneListResult.getRawData();
            // Escape stray '%' signs so that decoding does not fail on them
            String cleanedData = URLDecoder.decode(rawData.replaceAll(
                    "%(?![0-9a-fA-F]{2})", "%25"));
            LogUtils.i(GatewayVM.getLogTag(),
                    String.format("get scene list success:%s", cleanedData));
            JsonResolverB2B<SceneList> resolver = new JsonResolverB2B<>(SceneList.class);

            if (!resolver.isSuccess()) {
                return ErrorCode.createError(resolver.getErrorCode());
            }

            SceneList sceneListResp = (SceneList) resolver.resolverHttpRespData(cleanedData);
            List sceneList = sceneListResp.getScene_list();
            // A response with no scene list still counts as success, and the callback gets the
            // list as it was passed in.
            if (sceneList != null) {
                Iterator it = sceneList.iterator();
                while (it.hasNext()) {
                    SceneList.Container container = (SceneList.Container) it.next();
                    // Each bean takes the scene id plus the type and name from the scene's info.
                    // Anything thrown here fails the whole task with code -1, even though scenes
                    // added before it stay in the list.
                    GWSceneBean sceneBean = new GWSceneBean(
                            container.getSceneid(),
                            container.getInfo().getsType(),
                            container.getInfo().getsName());
                    this.sceneList.add(sceneBean);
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
        return fetchSceneList();
    }

    @Override
    protected final void onPostExecute(Error error) {
        super.onPostExecute(error);
        if (this.callback != null) {
            if (error == null) {
                this.callback.onComplete(this.sceneList);
            } else {
                this.callback.onError(error);
            }
        }
    }
}
