/*
 * Defers a getDeviceTypeName request: the device id and data callback are stored, and run passes
 * both to the proxy's delegate.
 */
package unnamed;

import com.branoro.msmartsdk.business.MSmartFamilyDeviceManagerProxy;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;

public final class GetDeviceTypeNameTask implements Runnable {
  final MSmartFamilyDeviceManagerProxy proxy;
  final String deviceId;
  final MSmartDataCallback callback;

  public GetDeviceTypeNameTask(MSmartFamilyDeviceManagerProxy delegate, String deviceId, MSmartDataCallback callback) {
    this.proxy = delegate;
    this.deviceId = deviceId;
    this.callback = callback;
  }

  @Override
  public final void run() {
    // Because the fields are final, each run of this task repeats the same request for the same
    // device.
    MSmartFamilyDeviceManagerProxy.getDelegate(proxy).getDeviceTypeName(deviceId, callback);
  }
}
