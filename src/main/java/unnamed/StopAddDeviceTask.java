/*
 * Runnable that calls stopAddDevice, which takes no arguments, on the delegate obtained from the
 * stored proxy.
 */
package unnamed;

import com.branoro.msmartsdk.business.MSmartFamilyDeviceManagerProxy;

public final class StopAddDeviceTask implements Runnable {
  final MSmartFamilyDeviceManagerProxy proxy;

  public StopAddDeviceTask(MSmartFamilyDeviceManagerProxy delegate) {
    this.proxy = delegate;
  }

  @Override
  public final void run() {
    // The delegate is looked up only when run executes.
    MSmartFamilyDeviceManagerProxy.getDelegate(proxy).stopAddDevice();
  }
}
