/*
 * Reports a not-logged-in failure on the device side: run builds an error message with code 5889
 * and fixed text, and hands it straight to the stored error callback.
 */
package unnamed;

import com.branoro.msmartsdk.business.MSmartFamilyDeviceManagerProxy;
import com.branoro.msmartsdk.openapi.common.MSmartErrorCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;

public final class NotLoggedInErrorTask implements Runnable {
  final MSmartFamilyDeviceManagerProxy proxy;
  final MSmartErrorCallback callback;

  public NotLoggedInErrorTask(MSmartFamilyDeviceManagerProxy delegate, MSmartErrorCallback callback) {
    this.proxy = delegate;
    this.callback = callback;
  }

  @Override
  public final void run() {
    // callback must be non-null, because onError is called on it directly; each run creates a
    // fresh message.
    MSmartErrorCallback cb = callback;
    MSmartErrorMessage msg = new MSmartErrorMessage(5889, "User not login, please login first!", null);
    cb.onError(msg);
  }
}
