/*
 * Reports a not-logged-in failure for family operations: run creates an error message with code
 * 5889 and a fixed text and passes it to the stored error callback.
 */
package unnamed;

import com.branoro.msmartsdk.business.MSmartFamilyManagerProxy;
import com.branoro.msmartsdk.openapi.common.MSmartErrorCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;

public final class NotLoggedInFamilyErrorTask implements Runnable {
  final MSmartFamilyManagerProxy proxy;
  final MSmartErrorCallback callback;

  public NotLoggedInFamilyErrorTask(MSmartFamilyManagerProxy delegate, MSmartErrorCallback callback) {
    this.proxy = delegate;
    this.callback = callback;
  }

  @Override
  public final void run() {
    // No null check is made, so a callback must be supplied; a new message object is built on
    // every run.
    MSmartErrorCallback cb = callback;
    MSmartErrorMessage msg = new MSmartErrorMessage(5889, "User not login, please login first!", null);
    cb.onError(msg);
  }
}
