/*
 * Captures a family id and a callback, and when run executes, asks the family manager's delegate
 * to leave that family through quitFamily.
 */
package unnamed;

import com.branoro.msmartsdk.business.MSmartFamilyManagerProxy;
import com.branoro.msmartsdk.openapi.common.MSmartCallback;

public final class QuitFamilyTask implements Runnable {
  final MSmartFamilyManagerProxy proxy;
  final String familyId;
  final MSmartCallback callback;

  public QuitFamilyTask(MSmartFamilyManagerProxy delegate, String familyId, MSmartCallback callback) {
    this.proxy = delegate;
    this.familyId = familyId;
    this.callback = callback;
  }

  @Override
  public final void run() {
    // Arguments pass through unchanged in constructor order.
    MSmartFamilyManagerProxy.getDelegate(proxy).quitFamily(familyId, callback);
  }
}
