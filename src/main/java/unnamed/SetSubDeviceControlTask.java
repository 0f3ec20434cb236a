package unnamed;

import android.os.AsyncTask;

import com.branoro.msmartsdk.b2blibs.common.Error;
import com.branoro.msmartsdk.b2blibs.viewmodel.GatewayVM;

/**
 * Sends one control command for a node in the background. command, value and extra go to
 * setSubDeviceControl unchanged.
 */
public final class SetSubDeviceControlTask extends AsyncTask<Object, Object, Error> {
    final GatewayVM gatewayVM;
    final GatewayVM.OnCallBack callback;
    final String homeId;
    final String nodeId;
    final int command;
    final int value;
    final int extra;

    public SetSubDeviceControlTask(GatewayVM gatewayVM,
                                   GatewayVM.OnCallBack callback, String homeId, String nodeId,
                                   int command, int value, int extra) {
        this.gatewayVM = gatewayVM;
        this.callback = callback;
        this.homeId = homeId;
        this.nodeId = nodeId;
        this.command = command;
        this.value = value;
        this.extra = extra;
    }

    private Error setSubDeviceControlInBackground() {
        try {
            GatewayVM.getGatewayAdapter(this.gatewayVM).setSubDeviceControl(this.homeId, this.nodeId,
                    this.command, this.value, this.extra);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        // The error is always null here, so onPostExecute reports onComplete whenever a callback
        // is set.
        return null;
    }

    @Override
    protected final Error doInBackground(Object[] params) {
        return setSubDeviceControlInBackground();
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
