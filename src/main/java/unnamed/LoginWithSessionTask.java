/*
 * Defers a login that reuses an existing sessionId: run hands the account, password, sessionId and
 * callback to the delegate's loginWithSession.
 */
package unnamed;

import com.branoro.msmartsdk.business.MSmartUserManagerProxy;
import com.branoro.msmartsdk.openapi.common.MSmartCallback;

/* 使用sessionId和账号登录sdk Task */
public final class LoginWithSessionTask implements Runnable {

	final MSmartUserManagerProxy proxy;
	final String account;
	final String password;
	final String sessionId;
	final MSmartCallback callback;

	public LoginWithSessionTask(MSmartUserManagerProxy proxy, String account, String password, String sessionId, MSmartCallback callback) {
		this.proxy = proxy;
		this.account = account;
		this.password = password;
		this.sessionId = sessionId;
		this.callback = callback;
	}

	public void run() {
		// No extras Bundle is passed here, unlike the other login tasks; the outcome comes back
		// through the callback.
		MSmartUserManagerProxy.getDelegate(proxy).loginWithSession(account, password, sessionId, callback);
	}

}
