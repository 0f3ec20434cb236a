/*
 * Runnable that changes a family's name and description by forwarding familyId, familyName,
 * description and a data callback to modifyFamilyInfo on the family manager's delegate.
 */
package unnamed;

import com.branoro.msmartsdk.business.MSmartFamilyManagerProxy;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;

public final class ModifyFamilyInfoTask implements Runnable {
  final MSmartFamilyManagerProxy proxy;
  final String familyId;
  final String familyName;
  final String description;
  final MSmartDataCallback callback;

  public ModifyFamilyInfoTask(MSmartFamilyManagerProxy delegate, String familyId, String familyName, String description, MSmartDataCallback callback) {
    this.proxy = delegate;
    this.familyId = familyId;
    this.familyName = familyName;
    this.description = description;
    this.callback = callback;
  }

  @Override
  public final void run() {
    // The stored values are final, so running the task more than once sends the same edit each
    // time.
    MSmartFamilyManagerProxy.getDelegate(proxy).modifyFamilyInfo(familyId, familyName, description, callback);
  }
}
