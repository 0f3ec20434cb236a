package unnamed;

import com.branoro.msmartsdk.access.common.WifiDatagram;
import com.branoro.msmartsdk.access.local.DeviceBroadcastManager;
import com.branoro.msmartsdk.access.local.UDPDatagramManager;
import com.branoro.msmartsdk.access.local.response.DeviceScanResult;
import com.branoro.msmartsdk.common.utils.LogUtils;

import java.net.DatagramPacket;
import java.util.Arrays;

/**
 * Turns each scan reply that reaches the scan ports into a DeviceScanResult for the broadcast
 * listeners. Packets that are not datagrams, and the scan requests themselves, are dropped.
 */
public final class MulticastDataReceiver implements UDPDatagramManager.UDPDataReceiver {

    final DeviceBroadcastManager manager;

    public MulticastDataReceiver(DeviceBroadcastManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onReceiveUDPData(DatagramPacket packet) {
        byte[] data = Arrays.copyOfRange(packet.getData(), packet.getOffset(), packet.getOffset() + packet.getLength());
        WifiDatagram datagram = WifiDatagram.parseDataBytes(data);
        // 0x92 is the scan request itself; replies carry the response bit.
        if (datagram == null || datagram.getMsgType() == (short) 0x92 || datagram.getBody() == null) {
            return;
        }
        DeviceScanResult result = new DeviceScanResult().parseDataBytes(datagram);
        if (result == null) {
            return;
        }
        result.setDeviceID(datagram.getDevID());
        LogUtils.d("MulticastDataReceiver", "receive device: " + result);
        for (Object listener : DeviceBroadcastManager.getListeners(manager)) {
            ((DeviceBroadcastManager.DeviceBroadcastListener) listener).onReceiveDevice(result);
        }
    }
}
