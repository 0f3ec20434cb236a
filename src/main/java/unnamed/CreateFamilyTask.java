/*
 * Unlike the device tasks, this one works through the family manager proxy. It defers a
 * create-family request, holding the name, address, remark and tag until run() passes them to
 * createFamily.
 */
package unnamed;

import com.branoro.msmartsdk.business.MSmartFamilyManagerProxy;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;

/* 用于创建家庭的任务。 */
public final class CreateFamilyTask implements Runnable {

	final MSmartFamilyManagerProxy proxy;
	final String familyName;
	final String familyAddress;
	final String familyRemark;
	final String familyTag;

	final MSmartDataCallback callback;

	public CreateFamilyTask(
			MSmartFamilyManagerProxy proxy,
			String familyName, String familyAddress, String familyRemark, String familyTag,
			MSmartDataCallback callback) {

		this.proxy = proxy;
		this.familyName = familyName;
		this.familyAddress = familyAddress;
		this.familyRemark = familyRemark;
		this.familyTag = familyTag;
		this.callback = callback;
	}

	@Override
	public final void run() {

		// The four strings go to createFamily in the order name, address, remark, tag. The
		// callback receives whatever data the delegate returns.
		MSmartFamilyManagerProxy
				.getDelegate(this.proxy)
				.createFamily(this.familyName, this.familyAddress, this.familyRemark, this.familyTag, this.callback)
		;

	}
}
