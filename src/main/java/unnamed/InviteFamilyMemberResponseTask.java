/*
 * Defers a reply to a family member invitation: the request id, the accept flag and a callback are
 * stored, and run passes them to inviteFamilyMemberResponse on the family manager's delegate.
 */
package unnamed;

import com.branoro.msmartsdk.business.MSmartFamilyManagerProxy;
import com.branoro.msmartsdk.openapi.common.MSmartCallback;

public final class InviteFamilyMemberResponseTask implements Runnable {
  final MSmartFamilyManagerProxy proxy;
  final String requestId;
  final boolean accept;
  final MSmartCallback callback;

  public InviteFamilyMemberResponseTask(MSmartFamilyManagerProxy delegate, String requestId, boolean accept, MSmartCallback callback) {
    this.proxy = delegate;
    this.requestId = requestId;
    this.accept = accept;
    this.callback = callback;
  }

  @Override
  public final void run() {
    // accept is passed through as given; this class makes no decision about it.
    MSmartFamilyManagerProxy.getDelegate(proxy).inviteFamilyMemberResponse(requestId, accept, callback);
  }
}
