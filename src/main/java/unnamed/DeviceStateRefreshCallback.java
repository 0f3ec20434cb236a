/*
 * Wraps a device-state callback. An error whose code GatewayVM.isReloginCode accepts first starts
 * a session update on the view model. Results and errors then go to the wrapped callback when one
 * is set.
 */
package unnamed;

import com.branoro.msmartsdk.b2blibs.common.Error;
import com.branoro.msmartsdk.b2blibs.slk.DeviceSLKAdapter;
import com.branoro.msmartsdk.b2blibs.viewmodel.GatewayVM;

import java.util.Map;

public final class DeviceStateRefreshCallback
        implements DeviceSLKAdapter.OnGetDeviceStateCallBack {
    final GatewayVM gatewayVM;
    final DeviceSLKAdapter.OnGetDeviceStateCallBack callback;

    public DeviceStateRefreshCallback(GatewayVM gatewayVM,
                                      DeviceSLKAdapter.OnGetDeviceStateCallBack callback) {
        this.gatewayVM = gatewayVM;
        this.callback = callback;
    }

    @Override
    public final void onComplete(Map map) {
        if (this.callback != null) {
            this.callback.onComplete(map);
        }
    }

    @Override
    public final void onError(Error error) {
        // The failed request itself is not retried here. The error still reaches the wrapped
        // callback after updateSession is started.
        if (GatewayVM.isReloginCode(error.getCode())) {
            this.gatewayVM.updateSession();
        }
        if (this.callback != null) {
            this.callback.onError(error);
        }
    }
}
