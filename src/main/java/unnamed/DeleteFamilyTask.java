/*
 * Captures a family id and a callback, and when run executes, asks the family manager's delegate
 * to delete that family through deleteFamily.
 */
package unnamed;

import com.branoro.msmartsdk.business.MSmartFamilyManagerProxy;
import com.branoro.msmartsdk.openapi.common.MSmartCallback;

public final class DeleteFamilyTask implements Runnable {
  final MSmartFamilyManagerProxy proxy;
  final String familyId;
  final MSmartCallback callback;

  public DeleteFamilyTask(MSmartFamilyManagerProxy delegate, String familyId, MSmartCallback callback) {
    this.proxy = delegate;
    this.familyId = familyId;
    this.callback = callback;
  }

  @Override
  public final void run() {
    // The delegate is looked up from proxy at call time.
    MSmartFamilyManagerProxy.getDelegate(proxy).deleteFamily(familyId, callback);
  }
}
