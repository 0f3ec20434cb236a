/*
 * Reports a fixed not-logged-in failure: run builds an MSmartErrorMessage with code 5889 and an
 * English message, and passes it to the callback's onError.
 */
package unnamed;

import com.branoro.msmartsdk.business.MSmartUserManagerProxy;
import com.branoro.msmartsdk.openapi.common.MSmartErrorCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;

/* 执行用户未登录失败返回Task */
public final class NotLoggedInErrorTask2 implements Runnable {

	final MSmartUserManagerProxy proxy;
	final MSmartErrorCallback callback;

	public NotLoggedInErrorTask2(MSmartUserManagerProxy proxy, MSmartErrorCallback callback) {
		this.proxy = proxy;
		this.callback = callback;
	}

	public void run() {
		// A new error object is built on every run.
		callback.onError(new MSmartErrorMessage(5889, "User not login, please login first!", null));
	}

}
