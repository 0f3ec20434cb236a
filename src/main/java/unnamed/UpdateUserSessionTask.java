/*
 * Wraps a session refresh so it can be queued: run calls the delegate's updateUserSession with the
 * callback and no other arguments.
 */
package unnamed;

import com.branoro.msmartsdk.business.MSmartUserManagerProxy;
import com.branoro.msmartsdk.openapi.common.MSmartCallback;

/* 更新用户session Task */
public final class UpdateUserSessionTask implements Runnable {

	final MSmartUserManagerProxy proxy;
	final MSmartCallback callback;

	public UpdateUserSessionTask(MSmartUserManagerProxy proxy, MSmartCallback callback) {
		this.proxy = proxy;
		this.callback = callback;
	}

	public void run() {
		MSmartUserManagerProxy.getDelegate(proxy).updateUserSession(callback);
	}

}
