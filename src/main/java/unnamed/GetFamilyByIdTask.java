/*
 * Uses the family manager proxy to defer one lookup of a family by id. run() forwards the id and
 * data callback to getFamilyByID on its delegate.
 */
package unnamed;

import com.branoro.msmartsdk.business.MSmartFamilyManagerProxy;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;

/* 用于Find家庭的任务。 */
public final class GetFamilyByIdTask implements Runnable {

	final MSmartFamilyManagerProxy proxy;
	final String familyID;

	final MSmartDataCallback callback;

	public GetFamilyByIdTask(
			MSmartFamilyManagerProxy proxy,
			String familyID,
			MSmartDataCallback callback) {

		this.proxy = proxy;
		this.familyID = familyID;
		this.callback = callback;
	}

	@Override
	public final void run() {

		// The family data, or an error, reaches the caller only through the stored callback.
		MSmartFamilyManagerProxy
				.getDelegate(this.proxy)
				.getFamilyByID(this.familyID, this.callback)
		;
	}
}
