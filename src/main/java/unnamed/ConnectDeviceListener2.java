/*
 * Reacts to the outcome of opening a LAN device channel for an OTA update helper. On success it
 * stores the channel on the helper, detaches itself and posts a handler message chosen by the
 * helper's update mode. On failure it only detaches, and on disconnect it clears the stored
 * channel so that later steps find no channel.
 */
package unnamed;

import com.branoro.msmartsdk.access.local.DeviceChannel;
import com.branoro.msmartsdk.business.internal.config.OTAUpdateHelper;
import com.branoro.msmartsdk.common.utils.LogUtils;

public final class ConnectDeviceListener2 implements DeviceChannel.LanDeviceChannelListener {
    final OTAUpdateHelper mHelper;

    public ConnectDeviceListener2(OTAUpdateHelper helper) {
        mHelper = helper;
    }

    @Override
    public final void onConnected(DeviceChannel channel) {
        LogUtils.i(OTAUpdateHelper.getTag(), "Connect device success!");
        OTAUpdateHelper.setDeviceChannel(mHelper, channel);
        // Removes itself through the channel it has just stored, so this listener handles one
        // connection attempt only.
        OTAUpdateHelper.getDeviceChannel(mHelper).removeDeviceChannelListener(this);
        // Mode 1 posts message 5, mode 2 posts 6 and mode 3 posts 7; any other mode posts nothing,
        // and the update does not move on from here.
        if (OTAUpdateHelper.getUpdateMode(mHelper) == 1) {
            OTAUpdateHelper.getHandler(mHelper).sendEmptyMessage(5);
        } else if (OTAUpdateHelper.getUpdateMode(mHelper) == 2) {
            OTAUpdateHelper.getHandler(mHelper).sendEmptyMessage(6);
        } else if (OTAUpdateHelper.getUpdateMode(mHelper) == 3) {
            OTAUpdateHelper.getHandler(mHelper).sendEmptyMessage(7);
        }
    }

    @Override
    public final void onConnectFailed(DeviceChannel channel, int errorCode) {
        LogUtils.i(OTAUpdateHelper.getTag(), "Connect device onConnectFailed!");
        // Only detaches; no error is passed to the helper on this path.
        OTAUpdateHelper.getDeviceChannel(mHelper).removeDeviceChannelListener(this);
    }

    @Override
    public final void onDisconnected(DeviceChannel channel) {
        LogUtils.i(OTAUpdateHelper.getTag(), "Connect device onDisconnected!");
        OTAUpdateHelper.setDeviceChannel(mHelper, (DeviceChannel) null);
    }
}
