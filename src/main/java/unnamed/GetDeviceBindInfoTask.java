/*
 * Runnable that requests bind information for one device by forwarding deviceId and a data
 * callback to getDeviceBindInfo on the proxy's delegate.
 */
package unnamed;

import com.branoro.msmartsdk.business.MSmartFamilyDeviceManagerProxy;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;

public final class GetDeviceBindInfoTask implements Runnable {
  final MSmartFamilyDeviceManagerProxy proxy;
  final String deviceId;
  final MSmartDataCallback callback;

  public GetDeviceBindInfoTask(MSmartFamilyDeviceManagerProxy delegate, String deviceId, MSmartDataCallback callback) {
    this.proxy = delegate;
    this.deviceId = deviceId;
    this.callback = callback;
  }

  @Override
  public final void run() {
    // run itself returns nothing; the callback object is handed to the delegate unchanged.
    MSmartFamilyDeviceManagerProxy.getDelegate(proxy).getDeviceBindInfo(deviceId, callback);
  }
}
