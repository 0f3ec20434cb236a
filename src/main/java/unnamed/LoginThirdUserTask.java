/*
 * Defers a login with a third-party account: run forwards the account, token, integer userType,
 * extras and data callback to the delegate's loginWithThirdUser.
 */
package unnamed;

import android.os.Bundle;

import com.branoro.msmartsdk.business.MSmartUserManagerProxy;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;

/* 使用第三方账号登录Task */
public final class LoginThirdUserTask implements Runnable {

	final MSmartUserManagerProxy proxy;
	final String account;
	final String token;
	/**
	 * userType is passed through as given, with no range check here.
	 */
	final int userType;
	final Bundle extras;
	final MSmartDataCallback callback;

	public LoginThirdUserTask(MSmartUserManagerProxy proxy, String account, String token, int userType, Bundle extras, MSmartDataCallback callback) {
		this.proxy = proxy;
		this.account = account;
		this.token = token;
		this.userType = userType;
		this.extras = extras;
		this.callback = callback;
	}

	public void run() {
		MSmartUserManagerProxy.getDelegate(proxy).loginWithThirdUser(account, token, userType, extras, callback);
	}

}
