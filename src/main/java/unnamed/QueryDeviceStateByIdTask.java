/*
 * Runnable that queries the state of one device by passing deviceId, the refresh flag and a data
 * callback to queryDeviceStateByDeviceID on the proxy's delegate.
 */
package unnamed;

import com.branoro.msmartsdk.business.MSmartFamilyDeviceManagerProxy;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;

public final class QueryDeviceStateByIdTask implements Runnable {
  final MSmartFamilyDeviceManagerProxy proxy;
  final String deviceId;
  final boolean refresh;
  final MSmartDataCallback callback;

  public QueryDeviceStateByIdTask(MSmartFamilyDeviceManagerProxy delegate, String deviceId, boolean refresh, MSmartDataCallback callback) {
    this.proxy = delegate;
    this.deviceId = deviceId;
    this.refresh = refresh;
    this.callback = callback;
  }

  @Override
  public final void run() {
    // refresh goes through as given; the delegate is resolved from proxy at call time.
    MSmartFamilyDeviceManagerProxy.getDelegate(proxy).queryDeviceStateByDeviceID(deviceId, refresh, callback);
  }
}
