/*
 * Runnable that looks up one device by forwarding deviceId and a data callback to getDeviceByID on
 * the delegate returned by getDelegate(proxy).
 */
package unnamed;

import com.branoro.msmartsdk.business.MSmartFamilyDeviceManagerProxy;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;

public final class GetDeviceByIdTask implements Runnable {
  final MSmartFamilyDeviceManagerProxy proxy;
  final String deviceId;
  final MSmartDataCallback callback;

  public GetDeviceByIdTask(MSmartFamilyDeviceManagerProxy delegate, String deviceId, MSmartDataCallback callback) {
    this.proxy = delegate;
    this.deviceId = deviceId;
    this.callback = callback;
  }

  @Override
  public final void run() {
    // No work happens at construction; the lookup call is made only when run executes.
    MSmartFamilyDeviceManagerProxy.getDelegate(proxy).getDeviceByID(deviceId, callback);
  }
}
