/*
 * Captures a QR code, a Wi-Fi password and a data callback so that add2GDeviceByQRCode can be
 * called later, on whichever thread runs this Runnable.
 */
package unnamed;

import com.branoro.msmartsdk.business.MSmartFamilyDeviceManagerProxy;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;

public final class Add2gDeviceByQrCodeTask implements Runnable {
  final MSmartFamilyDeviceManagerProxy proxy;
  final String qrCode;
  final String wifiPassword;
  final MSmartDataCallback callback;

  public Add2gDeviceByQrCodeTask(MSmartFamilyDeviceManagerProxy delegate, String qrCode, String wifiPassword, MSmartDataCallback callback) {
    this.proxy = delegate;
    this.qrCode = qrCode;
    this.wifiPassword = wifiPassword;
    this.callback = callback;
  }

  @Override
  public final void run() {
    // Arguments go through in constructor order, and the delegate is resolved from proxy only at
    // this point.
    MSmartFamilyDeviceManagerProxy.getDelegate(proxy).add2GDeviceByQRCode(qrCode, wifiPassword, callback);
  }
}
