/*
 * Defers a reply to a request to join a family: the accept flag, family id, request id and
 * callback are captured, and run forwards them to joinFamilyResponse on the delegate.
 */
package unnamed;

import com.branoro.msmartsdk.business.MSmartFamilyManagerProxy;
import com.branoro.msmartsdk.openapi.common.MSmartCallback;

public final class JoinFamilyResponseTask implements Runnable {
  final MSmartFamilyManagerProxy proxy;
  final String requestId;
  final String familyId;
  final MSmartCallback callback;
  final boolean accept;

  /**
   * Parameter order here (accept, familyId, requestId) differs from the field order but matches
   * the joinFamilyResponse call in run; keep the two aligned.
   */
  public JoinFamilyResponseTask(MSmartFamilyManagerProxy delegate, boolean accept, String familyId, String requestId, MSmartCallback callback) {
    this.proxy = delegate;
    this.accept = accept;
    this.familyId = familyId;
    this.requestId = requestId;
    this.callback = callback;
  }

  @Override
  public final void run() {
    MSmartFamilyManagerProxy.getDelegate(proxy).joinFamilyResponse(accept, familyId, requestId, callback);
  }
}
