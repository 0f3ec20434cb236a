/*
 * Defers a device activation call: the constructor captures a device id, an activation code and a
 * callback, and run later passes them unchanged to activeDevice on the proxy's delegate.
 */
package unnamed;

import com.branoro.msmartsdk.business.MSmartFamilyDeviceManagerProxy;
import com.branoro.msmartsdk.openapi.common.MSmartCallback;

public final class ActivateDeviceTask implements Runnable {
  final MSmartFamilyDeviceManagerProxy proxy;
  final String deviceId;
  final String activationCode;
  final MSmartCallback callback;

  public ActivateDeviceTask(MSmartFamilyDeviceManagerProxy delegate, String deviceId, String activationCode, MSmartCallback callback) {
    this.proxy = delegate;
    this.deviceId = deviceId;
    this.activationCode = activationCode;
    this.callback = callback;
  }

  @Override
  public final void run() {
    // The delegate is fetched through getDelegate(proxy) each time run executes, not when the task
    // is built.
    MSmartFamilyDeviceManagerProxy.getDelegate(proxy).activeDevice(deviceId, activationCode, callback);
  }
}
