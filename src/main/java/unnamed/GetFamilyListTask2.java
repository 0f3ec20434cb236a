/*
 * Defers a getFamilyList request that takes no arguments other than a data callback, which run
 * hands to the family manager's delegate.
 */
package unnamed;

import com.branoro.msmartsdk.business.MSmartFamilyManagerProxy;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;

public final class GetFamilyListTask2 implements Runnable {
  final MSmartFamilyManagerProxy proxy;
  final MSmartDataCallback callback;

  public GetFamilyListTask2(MSmartFamilyManagerProxy delegate, MSmartDataCallback callback) {
    this.proxy = delegate;
    this.callback = callback;
  }

  @Override
  public final void run() {
    // The delegate is resolved at run time from the stored proxy.
    MSmartFamilyManagerProxy.getDelegate(proxy).getFamilyList(callback);
  }
}
