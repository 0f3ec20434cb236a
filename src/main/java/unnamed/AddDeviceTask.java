/*
 * Holds the arguments for adding a device to a family (family id, device name, device type and a
 * step callback) and forwards them to addDevice on the proxy's delegate when run executes.
 */
package unnamed;

import com.branoro.msmartsdk.business.MSmartFamilyDeviceManagerProxy;
import com.branoro.msmartsdk.openapi.common.MSmartStepDataCallback;

public final class AddDeviceTask implements Runnable {
  final MSmartFamilyDeviceManagerProxy proxy;
  final String familyId;
  final String deviceName;
  final String deviceType;
  final MSmartStepDataCallback callback;

  public AddDeviceTask(MSmartFamilyDeviceManagerProxy delegate, String familyId, String deviceName, String deviceType, MSmartStepDataCallback callback) {
    this.proxy = delegate;
    this.familyId = familyId;
    this.deviceName = deviceName;
    this.deviceType = deviceType;
    this.callback = callback;
  }

  @Override
  public final void run() {
    // All fields are final, so running the same task twice repeats the add with identical
    // arguments.
    MSmartFamilyDeviceManagerProxy.getDelegate(proxy).addDevice(familyId, deviceName, deviceType, callback);
  }
}
