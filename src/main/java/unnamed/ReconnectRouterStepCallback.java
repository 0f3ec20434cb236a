/*
 * Handles the result of rejoining the router in the DeviceApConfigHelper flow that uses no
 * retries. Success sends step 13 with the counter from the message given at construction, plus
 * one. Failure attaches the router SSID under "ssid" and reports the error with the third
 * notifyFailure argument true on the first error.
 */
package unnamed;

import android.os.Bundle;
import android.os.Message;

import com.branoro.msmartsdk.business.internal.config.DeviceApConfigHelper;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.openapi.common.MSmartCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;

/**
 * Reconnect router callback.
 */
public final class ReconnectRouterStepCallback implements MSmartCallback {

    final Message message;

    final DeviceApConfigHelper.ConfigStepCallback helper;

    public ReconnectRouterStepCallback(final DeviceApConfigHelper.ConfigStepCallback paramStepCallback, Message paramMessage) {
        helper = paramStepCallback;
        message = paramMessage;
    }

    @Override
    public final void onComplete() {
        LogUtils.i("Reconnect router success");
        // sendMessage enqueues at once, just like the zero-delay sendMessageDelayed used
        // elsewhere.
        DeviceApConfigHelper.getHandler(helper.outer).sendMessage(helper.outer.getStepMessage(
                13, message.arg1 + 1, 0));
    }

    @Override
    public final void onError(MSmartErrorMessage error) {
        LogUtils.i("Reconnect router failed");
        Bundle bundle = new Bundle();
        // The SSID is read from the helper at the moment of failure.
        bundle.putString("ssid", DeviceApConfigHelper.getRouterSsid(helper.outer));
        error.setExtras(bundle);
        DeviceApConfigHelper.notifyFailure(helper.outer, error, true);
    }
}
