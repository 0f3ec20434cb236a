/*
 * Holds an email registration until run passes email, password, code and callback to the
 * delegate's registerWithEmail; the task adds no checks of its own.
 */
package unnamed;

import com.branoro.msmartsdk.business.MSmartUserManagerProxy;
import com.branoro.msmartsdk.openapi.common.MSmartCallback;

/* 根据邮箱地址注册用户Task */
public final class RegisterEmailTask implements Runnable {

	final MSmartUserManagerProxy proxy;
	final String email;
	final String password;
	final String code;
	final MSmartCallback callback;

	public RegisterEmailTask(MSmartUserManagerProxy proxy, String email, String password, String code, MSmartCallback callback) {
		this.proxy = proxy;
		this.email = email;
		this.password = password;
		this.code = code;
		this.callback = callback;
	}

	public void run() {
		// The result reaches the caller only through the callback.
		MSmartUserManagerProxy.getDelegate(proxy).registerWithEmail(email, password, code, callback);
	}

}
