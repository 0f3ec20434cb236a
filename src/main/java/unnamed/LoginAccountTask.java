/*
 * Defers an account and password login: run passes the account, password, extras Bundle and
 * callback, unchanged and in that order, to the delegate's loginWithAccount.
 */
package unnamed;

import android.os.Bundle;

import com.branoro.msmartsdk.business.MSmartUserManagerProxy;
import com.branoro.msmartsdk.openapi.common.MSmartCallback;

/* 根据邮箱地址或手机号码登录sdkTask */
public final class LoginAccountTask implements Runnable {

	final MSmartUserManagerProxy proxy;
	final String account;
	final String password;
	final Bundle extras;
	final MSmartCallback callback;

	public LoginAccountTask(MSmartUserManagerProxy proxy, String account, String password, Bundle extras, MSmartCallback callback) {
		this.proxy = proxy;
		this.account = account;
		this.password = password;
		this.extras = extras;
		this.callback = callback;
	}

	public void run() {
		// Completion is reported only through the MSmartCallback; run itself returns nothing.
		MSmartUserManagerProxy.getDelegate(proxy).loginWithAccount(account, password, extras, callback);
	}

}
