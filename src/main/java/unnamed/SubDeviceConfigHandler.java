/*
 * Runs the sub-device pairing steps on the given looper. Message 1 starts adding with the stored
 * model and gateway id, 2 queries the list up to a retry limit, and 3 and 4 release the config.
 * AddSubDeviceTask and SubDeviceListTask post 2 to keep polling and 3 or 4 when they are done.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.branoro.msmartsdk.b2blibs.viewmodel.GatewaySubDeviceConfig;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;

public final class SubDeviceConfigHandler extends Handler {
    
    final GatewaySubDeviceConfig config;

    public SubDeviceConfigHandler(GatewaySubDeviceConfig config, Looper looper) {
        super(looper);
        this.config = config;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1: // add sub device
                config.addSubDevice(GatewaySubDeviceConfig.getModelId(config), GatewaySubDeviceConfig.getGatewayId(config));
                break;
            case 2: // query sub device list
                // A query runs only while the shared retry count is below 10; for example, a count
                // of 9 runs one more query and becomes 10, and the next message 2 reports time
                // out.
                if (GatewaySubDeviceConfig.getRetryCount(config) < 10) {
                    GatewaySubDeviceConfig.incrementRetryCount(config);
                    config.getSubDeviceList(GatewaySubDeviceConfig.getGatewayId(config));
                    // This break keeps a successful query step from reaching the release below.
                    break;
                } else {
                    MSmartErrorMessage errorMessage = new MSmartErrorMessage(-1, "time out", null);
                    GatewaySubDeviceConfig.getListener(config).onError(errorMessage);
                }
                // after the time out falls through to release
            case 4: // release
                GatewaySubDeviceConfig.release(config);
                break;
            case 3: // stop config
                GatewaySubDeviceConfig.release(config);
                break;
            default:
                break;
        }
    }

}
