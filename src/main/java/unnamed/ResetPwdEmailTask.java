/*
 * Defers an email-based password reset: run passes only the email and the callback to the
 * delegate's resetPwdByEmail.
 */
package unnamed;

import com.branoro.msmartsdk.business.MSmartUserManagerProxy;
import com.branoro.msmartsdk.openapi.common.MSmartCallback;

/* 根据邮箱地址重置密码Task */
public final class ResetPwdEmailTask implements Runnable {

	final MSmartUserManagerProxy proxy;
	final String email;
	final MSmartCallback callback;

	public ResetPwdEmailTask(MSmartUserManagerProxy proxy, String email, MSmartCallback callback) {
		this.proxy = proxy;
		this.email = email;
		this.callback = callback;
	}

	public void run() {
		// No new password is taken here, unlike the phone reset task.
		MSmartUserManagerProxy.getDelegate(proxy).resetPwdByEmail(email, callback);
	}

}
