/*
 * Runnable that calls stopConfigureDevice, which takes no arguments, on the delegate obtained from
 * the stored proxy.
 */
package unnamed;

import com.branoro.msmartsdk.business.MSmartFamilyDeviceManagerProxy;

public final class StopConfigureDeviceTask implements Runnable {
  final MSmartFamilyDeviceManagerProxy proxy;

  public StopConfigureDeviceTask(MSmartFamilyDeviceManagerProxy delegate) {
    this.proxy = delegate;
  }

  @Override
  public final void run() {
    // The delegate is resolved at run time, not construction.
    MSmartFamilyDeviceManagerProxy.getDelegate(proxy).stopConfigureDevice();
  }
}
