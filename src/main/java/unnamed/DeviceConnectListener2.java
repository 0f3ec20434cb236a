/*
 * Listens for the LAN channel connection during a device configuration flow driven by a step
 * handler. On connect it stores the channel in the helper, stops listening and posts the next step
 * message. On failure it reports an error. On disconnect it clears the helper's stored channel.
 */
package unnamed;

import android.os.Message;

import com.branoro.msmartsdk.access.local.DeviceChannel;
import com.branoro.msmartsdk.business.internal.config.DeviceConfiguredHelper;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;

public final class DeviceConnectListener2 implements DeviceChannel.LanDeviceChannelListener {

    final DeviceConfiguredHelper.StepHandler owner;

    public DeviceConnectListener2(DeviceConfiguredHelper.StepHandler owner) {
        this.owner = owner;
    }

    @Override
    public final void onConnected(DeviceChannel deviceChannel) {
        LogUtils.i("Connect device success!");
        DeviceConfiguredHelper.setDeviceChannel(owner.helper, deviceChannel);
        // Removed through the channel that was just stored, so this listener gets no further
        // events from that channel.
        DeviceConfiguredHelper.getDeviceChannel(owner.helper).removeDeviceChannelListener(this);
        // Step 3, with arg1 one past the current step message's arg1; for example, a current arg1
        // of 2 gives 3.
        Message message = owner.helper.getStepMessage(3, DeviceConfiguredHelper.getCurrentStepMessage(owner.helper).arg1 + 1, 5);
        DeviceConfiguredHelper.getHandler(owner.helper).sendMessageDelayed(message, 0);
    }

    @Override
    public final void onConnectFailed(DeviceChannel deviceChannel, int i) {
        deviceChannel.removeDeviceChannelListener(this);
        LogUtils.i("Connect device failed!");
        MSmartErrorMessage msg = new MSmartErrorMessage(i, "Connect device failed", null);
        DeviceConfiguredHelper.reportError(owner.helper, msg);
    }

    @Override
    public final void onDisconnected(final DeviceChannel deviceChannel) {
        // Only the helper's channel is cleared here; the listener is not removed.
        DeviceConfiguredHelper.setDeviceChannel(owner.helper, null);
    }

}
