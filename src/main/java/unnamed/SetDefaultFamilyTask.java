/*
 * Defers setting the default family: familyId and a data callback are captured, and run hands them
 * to setDefaultFamily on the family manager's delegate.
 */
package unnamed;

import com.branoro.msmartsdk.business.MSmartFamilyManagerProxy;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;

public final class SetDefaultFamilyTask implements Runnable {
  final MSmartFamilyManagerProxy proxy;
  final String familyId;
  final MSmartDataCallback callback;

  public SetDefaultFamilyTask(MSmartFamilyManagerProxy delegate, String familyId, MSmartDataCallback callback) {
    this.proxy = delegate;
    this.familyId = familyId;
    this.callback = callback;
  }

  @Override
  public final void run() {
    // Delegate obtained via getDelegate(proxy) when run executes.
    MSmartFamilyManagerProxy.getDelegate(proxy).setDefaultFamily(familyId, callback);
  }
}
