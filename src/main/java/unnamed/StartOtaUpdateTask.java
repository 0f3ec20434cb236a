/*
 * Runnable that starts a firmware update on one device by forwarding deviceId, the target version,
 * two flags and a step callback to startOTAUpdate on the proxy's delegate.
 */
package unnamed;

import com.branoro.msmartsdk.business.MSmartFamilyDeviceManagerProxy;
import com.branoro.msmartsdk.openapi.common.MSmartStepDataCallback;

public final class StartOtaUpdateTask implements Runnable {
  final MSmartFamilyDeviceManagerProxy proxy;
  final String deviceId;
  final String version;
  final boolean forceUpdate;
  final boolean silent;
  final MSmartStepDataCallback callback;

  /**
   * forceUpdate and silent are adjacent booleans, so swapping them would still compile; their
   * order must match the startOTAUpdate call in run.
   */
  public StartOtaUpdateTask(MSmartFamilyDeviceManagerProxy delegate, String deviceId, String version, boolean forceUpdate, boolean silent, MSmartStepDataCallback callback) {
    this.proxy = delegate;
    this.deviceId = deviceId;
    this.version = version;
    this.forceUpdate = forceUpdate;
    this.silent = silent;
    this.callback = callback;
  }

  @Override
  public final void run() {
    MSmartFamilyDeviceManagerProxy.getDelegate(proxy).startOTAUpdate(deviceId, version, forceUpdate, silent, callback);
  }
}
