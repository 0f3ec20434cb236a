/*
 * Defers a firmware version query for one device: the device id, force flag and step callback are
 * captured, and run forwards them to queryDeviceCurrentVer on the proxy's delegate.
 */
package unnamed;

import com.branoro.msmartsdk.business.MSmartFamilyDeviceManagerProxy;
import com.branoro.msmartsdk.openapi.common.MSmartStepDataCallback;

public final class QueryDeviceCurrentVersionTask implements Runnable {
  final MSmartFamilyDeviceManagerProxy proxy;
  final String deviceId;
  final boolean force;
  final MSmartStepDataCallback callback;

  public QueryDeviceCurrentVersionTask(MSmartFamilyDeviceManagerProxy delegate, String deviceId, boolean force, MSmartStepDataCallback callback) {
    this.proxy = delegate;
    this.deviceId = deviceId;
    this.force = force;
    this.callback = callback;
  }

  @Override
  public final void run() {
    // force is passed through unchanged; its effect is decided by the delegate, not here.
    MSmartFamilyDeviceManagerProxy.getDelegate(proxy).queryDeviceCurrentVer(deviceId, force, callback);
  }
}
