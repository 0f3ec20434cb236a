/*
 * Runnable that invites an account into a family by passing familyId, memberAccount and a callback
 * to inviteFamilyMember on the family manager's delegate.
 */
package unnamed;

import com.branoro.msmartsdk.business.MSmartFamilyManagerProxy;
import com.branoro.msmartsdk.openapi.common.MSmartCallback;

public final class InviteFamilyMemberTask implements Runnable {
  final MSmartFamilyManagerProxy proxy;
  final String familyId;
  final String memberAccount;
  final MSmartCallback callback;

  public InviteFamilyMemberTask(MSmartFamilyManagerProxy delegate, String familyId, String memberAccount, MSmartCallback callback) {
    this.proxy = delegate;
    this.familyId = familyId;
    this.memberAccount = memberAccount;
    this.callback = callback;
  }

  @Override
  public final void run() {
    // The delegate comes from getDelegate(proxy) at run time, and the arguments keep the
    // constructor's order.
    MSmartFamilyManagerProxy.getDelegate(proxy).inviteFamilyMember(familyId, memberAccount, callback);
  }
}
