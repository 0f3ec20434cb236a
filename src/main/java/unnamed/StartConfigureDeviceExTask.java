/*
 * Defers a device configuration that carries an SSID, password, token, timeout and device id. run
 * forwards all of them with a step callback to the startConfigureDevice overload that takes a
 * token and a device id.
 */
package unnamed;

import com.branoro.msmartsdk.business.MSmartFamilyDeviceManagerProxy;
import com.branoro.msmartsdk.openapi.common.MSmartStepDataCallback;

public final class StartConfigureDeviceExTask implements Runnable {
  final MSmartFamilyDeviceManagerProxy proxy;
  final String ssid;
  final int timeout;
  final String password;
  final String token;
  final MSmartStepDataCallback callback;
  final String deviceId;

  /**
   * Constructor order (ssid, password, token, timeout, deviceId, callback) matches the call in
   * run, not the field declaration order, so check both when adding a parameter.
   */
  public StartConfigureDeviceExTask(MSmartFamilyDeviceManagerProxy delegate, String ssid, String password, String token, int timeout, String deviceId, MSmartStepDataCallback callback) {
    this.proxy = delegate;
    this.ssid = ssid;
    this.password = password;
    this.token = token;
    this.timeout = timeout;
    this.deviceId = deviceId;
    this.callback = callback;
  }

  @Override
  public final void run() {
    MSmartFamilyDeviceManagerProxy.getDelegate(proxy).startConfigureDevice(ssid, password, token, timeout, deviceId, callback);
  }
}
