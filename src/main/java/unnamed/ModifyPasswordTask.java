/*
 * Queues a password change: run gives the old password, the new one and the callback, in that
 * order, to the delegate's modifyPassword.
 */
package unnamed;

import com.branoro.msmartsdk.business.MSmartUserManagerProxy;
import com.branoro.msmartsdk.openapi.common.MSmartCallback;

/* 修改密码Task */
public final class ModifyPasswordTask implements Runnable {

	final MSmartUserManagerProxy proxy;
	final String oldPassword;
	final String newPassword;
	final MSmartCallback callback;

	public ModifyPasswordTask(MSmartUserManagerProxy proxy, String oldPassword, String newPassword, MSmartCallback callback) {
		this.proxy = proxy;
		this.oldPassword = oldPassword;
		this.newPassword = newPassword;
		this.callback = callback;
	}

	public void run() {
		// No validation happens here; the outcome comes back through the callback.
		MSmartUserManagerProxy.getDelegate(proxy).modifyPassword(oldPassword, newPassword, callback);
	}

}
