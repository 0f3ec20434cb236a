/*
 * Runnable that calls resumeConfigureDevice, which takes no arguments, on the proxy's delegate.
 */
package unnamed;

import com.branoro.msmartsdk.business.MSmartFamilyDeviceManagerProxy;

public final class ResumeConfigureDeviceTask implements Runnable {
  final MSmartFamilyDeviceManagerProxy proxy;

  public ResumeConfigureDeviceTask(MSmartFamilyDeviceManagerProxy delegate) {
    this.proxy = delegate;
  }

  @Override
  public final void run() {
    // The delegate is looked up each time run executes.
    MSmartFamilyDeviceManagerProxy.getDelegate(proxy).resumeConfigureDevice();
  }
}
