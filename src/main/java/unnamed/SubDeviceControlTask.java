/*
 * Posts a single sub-device control command off the main thread and reports the outcome on the UI
 * thread. The home id, node id, command, value and extra go through the gateway adapter. Both the
 * transport result and the resolved response must succeed before onComplete is reported; otherwise
 * the callback gets onError.
 */
package unnamed;

import android.os.AsyncTask;

import com.branoro.msmartsdk.b2blibs.common.Error;
import com.branoro.msmartsdk.b2blibs.common.http.JsonResolverB2B;
import com.branoro.msmartsdk.b2blibs.slk.GatewaySLKAdapter;
import com.branoro.msmartsdk.b2blibs.viewmodel.GatewayVM;

public final class SubDeviceControlTask extends AsyncTask<Object, Object, Error> {
    final GatewayVM gatewayVM;
    final GatewayVM.OnCallBack callback;
    final String homeId;
    final String nodeId;
    /**
     * Command, value and extra are passed through unchanged; no range or combination check happens
     * in this task.
     */
    final int command;
    final int value;
    final int extra;

    public SubDeviceControlTask(GatewayVM gatewayVM,
                                GatewayVM.OnCallBack callback,
                                String homeId,
                                String nodeId,
                                int command,
                                int value,
                                int extra) {
        this.gatewayVM = gatewayVM;
        this.callback = callback;
        this.homeId = homeId;
        this.nodeId = nodeId;
        this.command = command;
        this.value = value;
        this.extra = extra;
    }

    /**
     * Failure at the transport level becomes code -1 with the adapter error's text. A response
     * that resolves as a failure keeps the resolver's code and message, so the callback can see
     * the server's own code.
     */
    private Error setControlInBackground() {
        try {
            GatewaySLKAdapter.PostResult controlResult = GatewayVM.getGatewayAdapter(this.gatewayVM).setSubDeviceControl(this.homeId,
                    this.nodeId,
                    this.command,
                    this.value,
                    this.extra);
            if (!controlResult.isSuccess()) {
                return new Error(-1, controlResult.getError().toString());
            }
            // Void is the target type because only the resolver's success flag and error fields
            // are read; the returned object is ignored.
            JsonResolverB2B<Void> resolver = new JsonResolverB2B<>(Void.class);
            resolver.resolverHttpRespData(controlResult.getRawData());
            if (!resolver.isSuccess()) {
                return new Error(resolver.getErrorCode(), resolver.getErrorMsg());
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            return new Error(-1, exception.toString());
        }

        // A thrown call or a failed answer is reported as an Error above; otherwise the error is
        // null and onPostExecute reports onComplete whenever a callback is set.
        return null;
    }

    @Override
    protected final Error doInBackground(Object[] params) {
        return setControlInBackground();
    }

    @Override
    protected final void onPostExecute(Error error) {
        super.onPostExecute(error);
        if (this.callback != null) {
            if (error != null) {
                this.callback.onError(error);
            } else {
                this.callback.onComplete();
            }
        }
    }
}
