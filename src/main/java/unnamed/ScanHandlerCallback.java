package unnamed;

import android.os.Handler;
import android.os.Message;

import com.branoro.msmartsdk.access.local.DeviceBroadcastManager;

/**
 * One scan round on the scan thread: message 1 tells the listeners the scan starts, sends the
 * broadcast burst and, while scanning, schedules message 2 after the scan timeout; message 2
 * tells them the round is complete.
 */
public final class ScanHandlerCallback implements Handler.Callback {
    private static final int MSG_SCAN = 1;
    private static final int MSG_SCAN_COMPLETE = 2;

    final DeviceBroadcastManager manager;

    public ScanHandlerCallback(DeviceBroadcastManager manager) {
        this.manager = manager;
    }

    @Override
    public final boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_SCAN:
                DeviceBroadcastManager.notifyScanStart(manager);
                DeviceBroadcastManager.sendScanRequest();
                Handler handler = DeviceBroadcastManager.getScanHandler(manager);
                if (DeviceBroadcastManager.isScanning(manager) && handler != null) {
                    handler.removeMessages(MSG_SCAN_COMPLETE);
                    handler.sendEmptyMessageDelayed(MSG_SCAN_COMPLETE, DeviceBroadcastManager.getScanTimeout(manager));
                }
                return true;
            case MSG_SCAN_COMPLETE:
                DeviceBroadcastManager.notifyScanComplete(manager);
                return true;
            default:
                return false;
        }
    }
}
