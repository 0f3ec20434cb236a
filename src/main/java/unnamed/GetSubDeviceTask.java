/*
 * Fetches one sub-device's details in the background through GatewayVM.fetchSubDeviceSync. It
 * reports either the bean or an Error to the callback on the UI thread. doInBackground keeps a
 * found bean in the result field, and onPostExecute reads it after the task ends.
 */
package unnamed;

import android.os.AsyncTask;

import com.branoro.msmartsdk.b2blibs.common.Error;
import com.branoro.msmartsdk.b2blibs.gateway.GWSubDeviceBean;
import com.branoro.msmartsdk.b2blibs.viewmodel.GatewayVM;

public final class GetSubDeviceTask extends AsyncTask<Object, Object, Error> {
    final GatewayVM gatewayVM;
    final GatewayVM.OnGetSubDeviceCallBack callback;
    final String homeId;
    final String nodeId;
    final String modelId;
    /**
     * Written only on the worker thread and read in onPostExecute. It stays null exactly when an
     * Error is returned, so exactly one of onComplete and onError runs when a callback is set.
     */
    private GWSubDeviceBean result;

    public GetSubDeviceTask(GatewayVM gatewayVM,
                            GatewayVM.OnGetSubDeviceCallBack callback,
                            String homeId,
                            String nodeId,
                            String modelId) {
        this.gatewayVM = gatewayVM;
        this.callback = callback;
        this.homeId = homeId;
        this.nodeId = nodeId;
        this.modelId = modelId;
    }

    @Override
    protected final Error doInBackground(Object[] params) {
        GWSubDeviceBean subDevice = GatewayVM.fetchSubDeviceSync(
                this.gatewayVM,
                this.homeId,
                this.nodeId,
                this.modelId);

        if (subDevice != null) {
            // onComplete runs in onPostExecute on the UI thread.
            this.result = subDevice;
        } else {
            // fetchSubDevice gives null when the lookup fails or is refused.
            return new Error(-1, "get sub device status failed");
        }

        return null;
    }

    @Override
    protected final void onPostExecute(Error error) {
        super.onPostExecute(error);
        // Both checks are independent, but the result field and the error are never set together,
        // so they cannot both fire.
        if (this.callback != null && this.result != null) {
            this.callback.onComplete(this.result);
        }
        if (this.callback != null && error != null) {
            this.callback.onError(error);
        }
    }
}
