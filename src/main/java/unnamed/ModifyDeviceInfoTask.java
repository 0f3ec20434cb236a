/*
 * Defers an edit of a device's details: the device id, new name, description and callback are
 * stored, and run forwards them to modifyDeviceInfo on the proxy's delegate.
 */
package unnamed;

import com.branoro.msmartsdk.business.MSmartFamilyDeviceManagerProxy;
import com.branoro.msmartsdk.openapi.common.MSmartCallback;

public final class ModifyDeviceInfoTask implements Runnable {
  final MSmartFamilyDeviceManagerProxy proxy;
  final String deviceId;
  final String name;
  final String description;
  final MSmartCallback callback;

  public ModifyDeviceInfoTask(MSmartFamilyDeviceManagerProxy delegate, String deviceId, String name, String description, MSmartCallback callback) {
    this.proxy = delegate;
    this.deviceId = deviceId;
    this.name = name;
    this.description = description;
    this.callback = callback;
  }

  @Override
  public final void run() {
    // name and description are both passed through as given; run adds no checks or defaults of its
    // own.
    MSmartFamilyDeviceManagerProxy.getDelegate(proxy).modifyDeviceInfo(deviceId, name, description, callback);
  }
}
