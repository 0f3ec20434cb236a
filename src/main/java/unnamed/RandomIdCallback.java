/*
 * Handles the server's reply to the random-code lookup posted by ElianConfigHandler. An empty
 * serial or a transport error posts message 1 again after 2 seconds. The first non-empty serial
 * sets config.found, posts message 2, and fills config.device with the appliance id, a name built
 * from the serial, the serial itself and a fixed type and subtype.
 */
package unnamed;

import android.text.TextUtils;

import com.branoro.msmartsdk.access.JsonResolverB2B;
import com.branoro.msmartsdk.access.entity.Device;
import com.branoro.msmartsdk.b2blibs.viewmodel.ElianConfig;
import com.branoro.msmartsdk.b2blibs.viewmodel.RandomBean;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;

public final class RandomIdCallback implements MSmartDataCallback {
    
    final ElianConfig config;

    RandomIdCallback(ElianConfig config) {
        this.config = config;
    }

    @Override
    public void onComplete(Object data) {

        JsonResolverB2B<RandomBean> resolverB2B = new JsonResolverB2B<>(RandomBean.class);

        try {
            RandomBean randomBean = resolverB2B.resolverHttpRespData(data.toString());
            if (resolverB2B.isSuccess()) {
                // If the resolver reports failure or the bean is null, no further message 1 is
                // scheduled from here.
                if (randomBean != null) {
                    LogUtils.d(randomBean.getApplianceId() + " sn:" + randomBean.getSn());
                    if (TextUtils.isEmpty(randomBean.getSn())) {
                        // not registered yet, ask again later
                        config.handler.sendEmptyMessageDelayed(1, 2000L);
                    } else if (!config.found) {
                        config.found = true;
                        config.handler.sendEmptyMessage(2);
                        config.device = new Device();
                        config.device.setDeviceID(randomBean.getApplianceId());
                        // substring(24, 28) takes the four characters at indexes 24 to 27; for a
                        // 32-character serial these are its 25th to 28th characters, and a serial
                        // shorter than 28 throws into the catch.
                        config.device.setDeviceName("智能网关" + randomBean.getSn().substring(24, 28));
                        config.device.setDeviceSN(randomBean.getSn());
                        config.device.setDeviceType("0x16");
                        config.device.setDeviceSubtype("0");
                    }
                }
            }
        } catch (Exception e) {
            // Exceptions are only printed, and no retry is scheduled here.
            e.printStackTrace();
        }
    }

    @Override
    public void onError(MSmartErrorMessage errMsg) {
        config.handler.sendEmptyMessageDelayed(1, 2000L);
    }
}
