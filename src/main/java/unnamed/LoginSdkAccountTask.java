/*
 * Defers a login by module account, password and appId: run hands those values, the extras Bundle
 * and the data callback to the delegate's loginSDKWithAccount.
 */
package unnamed;

import android.os.Bundle;

import com.branoro.msmartsdk.business.MSmartUserManagerProxy;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;

/* 根据模块号账号和密码登陆Task */
public final class LoginSdkAccountTask implements Runnable {

	final MSmartUserManagerProxy proxy;
	final String account;
	final String password;
	/**
	 * appId is only forwarded; this class neither reads nor checks it.
	 */
	final String appId;
	final Bundle extras;
	final MSmartDataCallback callback;

	public LoginSdkAccountTask(MSmartUserManagerProxy proxy, String account, String password, String appId, Bundle extras, MSmartDataCallback callback) {
		this.proxy = proxy;
		this.account = account;
		this.password = password;
		this.appId = appId;
		this.extras = extras;
		this.callback = callback;
	}

	public void run() {
		// The login outcome is delivered through the data callback, not returned from run.
		MSmartUserManagerProxy.getDelegate(proxy).loginSDKWithAccount(account, password, appId, extras, callback);
	}

}
