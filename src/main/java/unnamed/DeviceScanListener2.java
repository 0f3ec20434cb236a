/*
 * Broadcast listener that appends each received device scan result to the scan-result collection
 * held by a DeviceCacheManager; scan start and scan completion do nothing.
 */
package unnamed;

import com.branoro.msmartsdk.access.local.DeviceBroadcastManager;
import com.branoro.msmartsdk.access.local.response.DeviceScanResult;
import com.branoro.msmartsdk.business.internal.DeviceCacheManager;

public final class DeviceScanListener2 implements DeviceBroadcastManager.DeviceBroadcastListener {
   final DeviceCacheManager deviceCache;

   public DeviceScanListener2(DeviceCacheManager manager) {
      this.deviceCache = manager;
   }

   @Override
   public final void onReceiveDevice(DeviceScanResult result) {
      // Runs once for every reported device; the collection itself decides whether repeats are
      // kept.
      DeviceCacheManager.getScanResults(this.deviceCache).add(result);
   }

   @Override
   public final void onScanStart() {
   }

   @Override
   public final void onScanComplete() {
   }
}
