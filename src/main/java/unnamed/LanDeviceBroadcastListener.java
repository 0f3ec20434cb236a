/*
 * Filters device broadcasts for a LAN device search task. While the task is running, each scan
 * result that passes the task's filter has its serial added to the task's found devices and is
 * reported through notifyComplete. Scan start and completion events are ignored.
 */
package unnamed;

import com.branoro.msmartsdk.access.local.DeviceBroadcastManager;
import com.branoro.msmartsdk.access.local.response.DeviceScanResult;
import com.branoro.msmartsdk.business.internal.config.task.FindLanDeviceTask;

public final class LanDeviceBroadcastListener implements DeviceBroadcastManager.DeviceBroadcastListener {
    final FindLanDeviceTask task;

    public LanDeviceBroadcastListener(FindLanDeviceTask task) {
        this.task = task;
    }

    @Override
    public final void onReceiveDevice(DeviceScanResult result) {
        if (!this.task.mRunning) {
            return;
        }
        else {
            // A null filter accepts every device.
            if ((FindLanDeviceTask.getFilter(this.task) == null) || (FindLanDeviceTask.getFilter(this.task).accept(result))) {
                FindLanDeviceTask.getFoundDevices(this.task).add(result.getDeviceSN());
                // Stop listening once a matching device has been found
                if (FindLanDeviceTask.isStopOnFound(this.task)) {
                    // Cancels pending message 1 on the task's handler together with removing the
                    // broadcast listener, so that neither can act after a match.
                    this.task.mMainHandler.removeMessages(1);
                    DeviceBroadcastManager.getInstance().removeDeviceBroadcastListener(FindLanDeviceTask.getDeviceListener(this.task));
                }

                // Called for each accepted device, so when stopOnFound is off, several matches can
                // each be reported.
                this.task.notifyComplete(result);
            }
        }
    }

    @Override
    public final void onScanComplete() {
    }

    @Override
    public final void onScanStart() {
    }
}
