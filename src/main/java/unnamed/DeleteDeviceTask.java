/*
 * Wraps a deleteDevice request for one device id so it can be queued as a Runnable; run passes the
 * id and callback to the delegate obtained from the proxy.
 */
package unnamed;

import com.branoro.msmartsdk.business.MSmartFamilyDeviceManagerProxy;
import com.branoro.msmartsdk.openapi.common.MSmartCallback;

public final class DeleteDeviceTask implements Runnable {
  final MSmartFamilyDeviceManagerProxy proxy;
  final String deviceId;
  final MSmartCallback callback;

  public DeleteDeviceTask(MSmartFamilyDeviceManagerProxy delegate, String deviceId, MSmartCallback callback) {
    this.proxy = delegate;
    this.deviceId = deviceId;
    this.callback = callback;
  }

  @Override
  public final void run() {
    // Nothing is checked here; deviceId reaches the delegate exactly as given.
    MSmartFamilyDeviceManagerProxy.getDelegate(proxy).deleteDevice(deviceId, callback);
  }
}
