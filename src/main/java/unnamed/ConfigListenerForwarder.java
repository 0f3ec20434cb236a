/*
 * Passes configuration results from an ElianConfig listener to a GatewayVM configuration listener
 * and logs each event. Success and error are forwarded unchanged; step progress is only logged.
 */
package unnamed;

import com.branoro.msmartsdk.access.entity.Device;
import com.branoro.msmartsdk.b2blibs.viewmodel.ElianConfig;
import com.branoro.msmartsdk.b2blibs.viewmodel.GatewayVM;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;

public final class ConfigListenerForwarder
        implements ElianConfig.ConfigListener {
    final GatewayVM gatewayVM;
    final GatewayVM.OnConfigListener listener;

    public ConfigListenerForwarder(GatewayVM gatewayVM, GatewayVM.OnConfigListener listener) {
        this.gatewayVM = gatewayVM;
        this.listener = listener;
    }

    /**
     * Step numbers stop here and are never forwarded, so the wrapped listener sees only the final
     * success or error.
     */
    @Override
    public final void onStep(int step) {
        LogUtils.d("onStep:" + step);
    }

    @Override
    public final void onSuccess(Device device) {
        LogUtils.d("onSuccess:" + device);
        this.listener.onSuccess(device);
    }

    @Override
    public final void onError(MSmartErrorMessage errorMessage) {
        LogUtils.e("onError:" + errorMessage);
        this.listener.onError(errorMessage);
    }
}
