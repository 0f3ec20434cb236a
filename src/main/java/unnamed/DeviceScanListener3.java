/*
 * Collects devices found by a LAN broadcast scan into a scan task, keeping one entry per serial
 * number. Scan start marks the task running, clears earlier ids and results, and schedules message
 * 1 on the task's handler after 2000 ms. Each received device is added only while the task is
 * running.
 */
package unnamed;

import com.branoro.msmartsdk.access.local.DeviceBroadcastManager;
import com.branoro.msmartsdk.access.local.response.DeviceScanResult;
import com.branoro.msmartsdk.business.internal.config.DeviceConfiguredHelper;

public final class DeviceScanListener3 implements DeviceBroadcastManager.DeviceBroadcastListener {

    final DeviceConfiguredHelper.ScanTask helper;

    public DeviceScanListener3(DeviceConfiguredHelper.ScanTask helper) {
        this.helper = helper;
    }

    @Override
    public final void onScanComplete() {
    }

    @Override
    public final void onScanStart() {
        helper.running = true;
        DeviceConfiguredHelper.ScanTask.getHandler(helper).sendEmptyMessageDelayed(1, 2000);
        DeviceConfiguredHelper.ScanTask.getDeviceIds(helper).clear();
        DeviceConfiguredHelper.ScanTask.getScanResults(helper).clear();
    }

    @Override
    public final void onReceiveDevice(DeviceScanResult result) {
        // Deduplicates by serial number: a repeat broadcast from the same SN is ignored, and
        // devices arriving while running is false are dropped.
        if (helper.running && !DeviceConfiguredHelper.ScanTask.getDeviceIds(helper).contains(result.getDeviceSN())) {
            DeviceConfiguredHelper.ScanTask.getDeviceIds(helper).add(result.getDeviceSN());
            DeviceConfiguredHelper.ScanTask.getScanResults(helper).add(DeviceConfiguredHelper.ScanTask.convertToBundle(result));
        }
    }
}
