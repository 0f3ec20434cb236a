/*
 * Defers removing one member from a family: the family id, member id and callback are captured at
 * construction and passed to deleteFamilyMember on the family manager's delegate when run
 * executes.
 */
package unnamed;

import com.branoro.msmartsdk.business.MSmartFamilyManagerProxy;
import com.branoro.msmartsdk.openapi.common.MSmartCallback;

public final class DeleteFamilyMemberTask implements Runnable {
  final MSmartFamilyManagerProxy proxy;
  final String familyId;
  final String memberId;
  final MSmartCallback callback;

  public DeleteFamilyMemberTask(MSmartFamilyManagerProxy delegate, String familyId, String memberId, MSmartCallback callback) {
    this.proxy = delegate;
    this.familyId = familyId;
    this.memberId = memberId;
    this.callback = callback;
  }

  @Override
  public final void run() {
    // familyId goes first and memberId second, the same order the constructor takes them.
    MSmartFamilyManagerProxy.getDelegate(proxy).deleteFamilyMember(familyId, memberId, callback);
  }
}
