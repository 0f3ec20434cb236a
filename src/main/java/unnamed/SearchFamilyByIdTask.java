/*
 * Defers a family search: the family id and data callback are stored, and run passes both to
 * searchFamilyByFamilyId on the family manager's delegate.
 */
package unnamed;

import com.branoro.msmartsdk.business.MSmartFamilyManagerProxy;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;

public final class SearchFamilyByIdTask implements Runnable {
  final MSmartFamilyManagerProxy proxy;
  final String familyId;
  final MSmartDataCallback callback;

  public SearchFamilyByIdTask(MSmartFamilyManagerProxy delegate, String familyId, MSmartDataCallback callback) {
    this.proxy = delegate;
    this.familyId = familyId;
    this.callback = callback;
  }

  @Override
  public final void run() {
    // The delegate is resolved from proxy at run time, so nothing is sent at construction.
    MSmartFamilyManagerProxy.getDelegate(proxy).searchFamilyByFamilyId(familyId, callback);
  }
}
