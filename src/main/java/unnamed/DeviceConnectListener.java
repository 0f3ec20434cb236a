/*
 * Listens for the outcome of opening a LAN channel to the device during DeviceApConfigHelper's
 * access point configuration steps. On connect it turns off the channel's heartbeat, stores the
 * channel on the helper, stops listening and queues step 6. On failure it stops listening and then
 * either reruns the step or reports error 4613. A disconnect clears the channel stored on the
 * helper.
 */
package unnamed;

import android.os.Message;

import com.branoro.msmartsdk.access.local.DeviceChannel;
import com.branoro.msmartsdk.business.internal.config.DeviceApConfigHelper;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;

public final class DeviceConnectListener implements DeviceChannel.LanDeviceChannelListener {
    private final DeviceApConfigHelper.RetryStepCallback owner;
    public DeviceConnectListener(DeviceApConfigHelper.RetryStepCallback retryStepCallback) {
        owner = retryStepCallback;
    }

    @Override
    public void onConnected(DeviceChannel channel) {

        {
            // Connect device success

            LogUtils.i("Connect device success!");

            Message msg = DeviceApConfigHelper.getCurrentStepMessage(owner.helper);
            int step = 6;
            int delay = msg.arg1;
            int retry = 5;
            channel.setHeartBeatEnable(false);
            DeviceApConfigHelper.setDeviceChannel(owner.helper, channel);
            DeviceApConfigHelper.getDeviceChannel(owner.helper).removeDeviceChannelListener(this);
            // As in the other step callbacks, the zero delay only enqueues step 6 on the helper's
            // handler, with arg1 of the current message plus one (5 becomes 6) and a retry value
            // of 5.
            DeviceApConfigHelper.getHandler(owner.helper).sendMessageDelayed(owner.helper.getStepMessage(step, delay + 1, retry), 0);
        }

    }

    @Override
    public void onConnectFailed(DeviceChannel channel, int errorCode) {
        channel.removeDeviceChannelListener(this);
        {
            // Connect device failed
            Message msg = DeviceApConfigHelper.getCurrentStepMessage(owner.helper);
            int retry = msg.arg2;
            if (retry > 0) {
                LogUtils.i("Connect device failed, retry :" + retry);
                DeviceApConfigHelper.retryStep(owner.helper);
            } else {
                LogUtils.i("Connect device failed!");
                DeviceApConfigHelper.notifyError(owner.helper, new MSmartErrorMessage(4613, "Connect device failed", null), false);
            }
        }
    }

    @Override
    public void onDisconnected(DeviceChannel channel) {
        DeviceApConfigHelper.setDeviceChannel((DeviceApConfigHelper)owner.helper, null);
    }
}
