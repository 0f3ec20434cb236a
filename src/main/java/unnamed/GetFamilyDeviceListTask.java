/*
 * Runnable that requests the device list for one family by passing familyId and a data callback to
 * getFamilyDeviceList on the proxy's delegate.
 */
package unnamed;

import com.branoro.msmartsdk.business.MSmartFamilyDeviceManagerProxy;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;

public final class GetFamilyDeviceListTask implements Runnable {
  final MSmartFamilyDeviceManagerProxy proxy;
  final String familyId;
  final MSmartDataCallback callback;

  public GetFamilyDeviceListTask(MSmartFamilyDeviceManagerProxy delegate, String familyId, MSmartDataCallback callback) {
    this.proxy = delegate;
    this.familyId = familyId;
    this.callback = callback;
  }

  @Override
  public final void run() {
    // The delegate is fetched through getDelegate(proxy) when run executes, not when the task is
    // constructed.
    MSmartFamilyDeviceManagerProxy.getDelegate(proxy).getFamilyDeviceList(familyId, callback);
  }
}
