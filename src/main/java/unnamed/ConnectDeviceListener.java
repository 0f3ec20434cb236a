/*
 * Listens for the outcome of opening a LAN channel to the device during AP configuration. On
 * connect, it turns the heartbeat off, hands the channel to DeviceApConfigHelper, detaches itself
 * and queues step 6. That step's counter comes from the message this listener was built with. On a
 * failed connect, it detaches and either retries the current step or reports error 4613. On
 * disconnect, it clears the helper's channel.
 */
package unnamed;

import android.os.Message;

import com.branoro.msmartsdk.access.local.DeviceChannel;
import com.branoro.msmartsdk.business.internal.config.DeviceApConfigHelper;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;

public final class ConnectDeviceListener implements DeviceChannel.LanDeviceChannelListener {

    final DeviceApConfigHelper.ConfigStepCallback helper;
    final Message message;

    public ConnectDeviceListener(final DeviceApConfigHelper.ConfigStepCallback paramStepCallback, Message paramMessage) {
        helper = paramStepCallback;
        message = paramMessage;
    }

    @Override
    public final void onConnected(DeviceChannel channel) {
        LogUtils.i("Connect device success!");
        channel.setHeartBeatEnable(false);
        DeviceApConfigHelper.setDeviceChannel(helper.outer, channel);
        DeviceApConfigHelper.getDeviceChannel(helper.outer).removeDeviceChannelListener(this);
        // The counter is taken from the message captured at construction, not from the helper's
        // current message as in the failure path.
        DeviceApConfigHelper.getHandler(helper.outer).sendMessageDelayed(helper.outer.getStepMessage(6
                , message.arg1 + 1, 0), 0);
    }

    @Override
    public final void onConnectFailed(DeviceChannel channel, int errorCode) {
        channel.removeDeviceChannelListener(this);
        // The step is retried while the current message's arg2 is positive. At zero or below, the
        // failure is reported with the third notifyFailure argument false.
        if (DeviceApConfigHelper.getCurrentMessage(helper.outer).arg2 > 0) {
            LogUtils.i("Connect device failed,remain retry: " + DeviceApConfigHelper.getCurrentMessage(helper.outer).arg2);
            DeviceApConfigHelper.retryCurrentStep(helper.outer);
        } else {
            LogUtils.i("Connect device failed!");
            DeviceApConfigHelper.notifyFailure(helper.outer,
                    new MSmartErrorMessage(4613, "Connect device failed", null), false);
        }
    }

    @Override
    public final void onDisconnected(DeviceChannel channel) {
        DeviceApConfigHelper.setDeviceChannel(helper.outer, (DeviceChannel) null);
    }
}
