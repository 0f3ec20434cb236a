/*
 * Runnable that asks the family manager's delegate for the members of one family, forwarding
 * familyId and a data callback to getFamilyMemberList.
 */
package unnamed;

import com.branoro.msmartsdk.business.MSmartFamilyManagerProxy;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;

public final class GetFamilyMemberListTask implements Runnable {
  final MSmartFamilyManagerProxy proxy;
  final String familyId;
  final MSmartDataCallback callback;

  public GetFamilyMemberListTask(MSmartFamilyManagerProxy delegate, String familyId, MSmartDataCallback callback) {
    this.proxy = delegate;
    this.familyId = familyId;
    this.callback = callback;
  }

  @Override
  public final void run() {
    // Both stored values go through unchanged; run adds no checks of its own.
    MSmartFamilyManagerProxy.getDelegate(proxy).getFamilyMemberList(familyId, callback);
  }
}
