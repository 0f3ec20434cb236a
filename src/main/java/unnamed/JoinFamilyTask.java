/*
 * Runnable that asks to join one family by passing familyId and a callback to joinFamily on the
 * family manager's delegate.
 */
package unnamed;

import com.branoro.msmartsdk.business.MSmartFamilyManagerProxy;
import com.branoro.msmartsdk.openapi.common.MSmartCallback;

public final class JoinFamilyTask implements Runnable {
  final MSmartFamilyManagerProxy proxy;
  final String familyId;
  final MSmartCallback callback;

  public JoinFamilyTask(MSmartFamilyManagerProxy delegate, String familyId, MSmartCallback callback) {
    this.proxy = delegate;
    this.familyId = familyId;
    this.callback = callback;
  }

  @Override
  public final void run() {
    // The delegate is obtained from the proxy only when run executes.
    MSmartFamilyManagerProxy.getDelegate(proxy).joinFamily(familyId, callback);
  }
}
