/*
 * Handles the server reply to a gateway Wi-Fi change request within the ElianConfigChange flow. A
 * success reply tells the listener and posts message 5 to stop the flow. A failure reply, a parse
 * exception or a transport error instead posts message 1 after 2 seconds, which
 * ConfigChangeHandler turns into another status request while the change is running.
 */
package unnamed;

import com.branoro.msmartsdk.access.JsonResolverB2B;
import com.branoro.msmartsdk.b2blibs.viewmodel.ElianConfigChange;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;

public final class GatewayWifiChangeCallback implements MSmartDataCallback {
    
    final ElianConfigChange change;

    public GatewayWifiChangeCallback(ElianConfigChange change) {
        this.change = change;
    }

    @Override
    public void onComplete(Object data) {

        LogUtils.d("changeGateWayWifi data:" + data);

        JsonResolverB2B<Void> resolver = new JsonResolverB2B<>(Void.class);
        try {
            // A null reply throws here and is caught, so it retries like the other failures.
            resolver.resolverHttpRespData(data.toString());
            if (resolver.isSuccess()) {
                // Both arguments are null, so the listener learns only that the change succeeded,
                // and it hears this before message 5 stops the flow.
                ElianConfigChange.getListener(change).onSuccess(null, null);
                ElianConfigChange.getHandler(change).sendEmptyMessage(5);
                LogUtils.d("changeGateWayWifi isSuccess:");
            } else {
                // The message is built only for the log, so a failure reply never reaches the
                // listener and only schedules a retry.
                MSmartErrorMessage msg = new MSmartErrorMessage(resolver.getErrorCode(), resolver.getErrorMsg(), null);
                LogUtils.d("changeGateWayWifi data:" + msg);
                // retry later
                ElianConfigChange.getHandler(change).sendEmptyMessageDelayed(1, 2000);
            }
        } catch (Exception e) {
            // A parse exception retries later, like the other failure paths.
            e.printStackTrace();
            ElianConfigChange.getHandler(change).sendEmptyMessageDelayed(1, 2000);
        }

    }

    @Override
    public void onError(MSmartErrorMessage errMsg) {
        LogUtils.d("changeGateWayWifi errMsg:" + errMsg);
        ElianConfigChange.getHandler(change).sendEmptyMessageDelayed(1, 2000);
    }
}
