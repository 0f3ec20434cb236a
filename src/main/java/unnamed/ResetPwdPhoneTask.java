/*
 * Defers a phone-based password reset: run gives mobile, code, newPassword and callback to the
 * delegate's resetPwdByPhone.
 */
package unnamed;

import com.branoro.msmartsdk.business.MSmartUserManagerProxy;
import com.branoro.msmartsdk.openapi.common.MSmartCallback;

/* 根据手机重置密码Task */
public final class ResetPwdPhoneTask implements Runnable {

	final MSmartUserManagerProxy proxy;
	final String mobile;
	final String code;
	/**
	 * The new password is handed over in the same call as code, so no separate step is needed to
	 * set it.
	 */
	final String newPassword;
	final MSmartCallback callback;

	public ResetPwdPhoneTask(MSmartUserManagerProxy proxy, String mobile, String code, String newPassword, MSmartCallback callback) {
		this.proxy = proxy;
		this.mobile = mobile;
		this.code = code;
		this.newPassword = newPassword;
		this.callback = callback;
	}

	public void run() {
		MSmartUserManagerProxy.getDelegate(proxy).resetPwdByPhone(mobile, code, newPassword, callback);
	}

}
