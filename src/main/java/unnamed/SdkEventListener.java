/*
 * Logs every SDK event's code, message and extras. For event code 4106 it also reads an int "port"
 * from the extras and sets it on the SDK instance; other codes are only logged.
 */
package unnamed;

import android.os.Bundle;

import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.openapi.MSmartSDK;
import com.branoro.msmartsdk.openapi.event.MSmartEvent;
import com.branoro.msmartsdk.openapi.event.MSmartEventListener;

public final class SdkEventListener
        implements MSmartEventListener {
    @Override
    public final void onSDKEventNotify(MSmartEvent event) {
        int eventCode = event.getEventCode();
        LogUtils.i("onNotify:" + eventCode +
                " " + event.getEventMessage() +
                " " + event.getExtraData());

        Bundle extra = event.getExtraData();
        if (eventCode == 4106) {
            // Bundle.getInt gives 0 when the key is absent, and that 0 would then be set as the
            // port.
            int port = extra.getInt("port");
            MSmartSDK.getInstance().setPort(port);
        }
    }
}
