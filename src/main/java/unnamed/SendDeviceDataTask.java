/*
 * Runnable that sends a byte payload to one device by forwarding deviceId, data and a data
 * callback to sendDeviceData on the proxy's delegate.
 */
package unnamed;

import com.branoro.msmartsdk.business.MSmartFamilyDeviceManagerProxy;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;

public final class SendDeviceDataTask implements Runnable {
  final MSmartFamilyDeviceManagerProxy proxy;
  final String deviceId;
  /**
   * Only the array reference is stored, so changes the caller makes to the array before run
   * executes are what gets sent.
   */
  final byte[] data;
  final MSmartDataCallback callback;

  public SendDeviceDataTask(MSmartFamilyDeviceManagerProxy delegate, String deviceId, byte[] data, MSmartDataCallback callback) {
    this.proxy = delegate;
    this.deviceId = deviceId;
    this.data = data;
    this.callback = callback;
  }

  @Override
  public final void run() {
    MSmartFamilyDeviceManagerProxy.getDelegate(proxy).sendDeviceData(deviceId, data, callback);
  }
}
