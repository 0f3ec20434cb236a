/*
 * Defers a user lookup: run passes the account string unchanged, together with the data callback,
 * to the delegate's searchUserByAccount.
 */
package unnamed;

import com.branoro.msmartsdk.business.MSmartUserManagerProxy;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;

/* 根据邮箱地址或手机号码查询用户Task */
public final class SearchUserTask implements Runnable {

	final MSmartUserManagerProxy proxy;
	final String account;
	final MSmartDataCallback callback;

	public SearchUserTask(MSmartUserManagerProxy proxy, String account, MSmartDataCallback callback) {
		this.proxy = proxy;
		this.account = account;
		this.callback = callback;
	}

	public void run() {
		// Any match or error is returned only through the callback.
		MSmartUserManagerProxy.getDelegate(proxy).searchUserByAccount(account, callback);
	}

}
