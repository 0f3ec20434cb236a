/*
 * Defers a device configuration based on a Wi-Fi ScanResult: the scan result, SSID, timeout,
 * password and step callback are stored, and run passes them to the matching startConfigureDevice
 * overload on the delegate.
 */
package unnamed;

import android.net.wifi.ScanResult;

import com.branoro.msmartsdk.business.MSmartFamilyDeviceManagerProxy;
import com.branoro.msmartsdk.openapi.common.MSmartStepDataCallback;

public final class StartConfigureDeviceTask implements Runnable {
  final MSmartFamilyDeviceManagerProxy proxy;
  final ScanResult scanResult;
  final String ssid;
  final int timeout;
  final String password;
  final MSmartStepDataCallback callback;

  /**
   * timeout comes before password here, and the call in run uses the same order; swapping the two
   * would not compile, because the types differ.
   */
  public StartConfigureDeviceTask(MSmartFamilyDeviceManagerProxy delegate, ScanResult scanResult, String ssid, int timeout, String password, MSmartStepDataCallback callback) {
    this.proxy = delegate;
    this.scanResult = scanResult;
    this.ssid = ssid;
    this.timeout = timeout;
    this.password = password;
    this.callback = callback;
  }

  @Override
  public final void run() {
    MSmartFamilyDeviceManagerProxy.getDelegate(proxy).startConfigureDevice(scanResult, ssid, timeout, password, callback);
  }
}
