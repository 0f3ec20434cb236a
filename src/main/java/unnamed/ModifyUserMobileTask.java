/*
 * Holds a phone-number change for a logged-in user until run forwards userId, mobile, countryCode
 * and callback to the delegate's modifyUserMobile.
 */
package unnamed;

import com.branoro.msmartsdk.business.MSmartUserManagerProxy;
import com.branoro.msmartsdk.openapi.common.MSmartCallback;

/* 已登录用户修改自己手机号码Task */
public final class ModifyUserMobileTask implements Runnable {

	final MSmartUserManagerProxy proxy;
	final String userId;
	final String mobile;
	/**
	 * Kept separate from mobile and forwarded beside it; this class does not join the two.
	 */
	final String countryCode;
	final MSmartCallback callback;

	public ModifyUserMobileTask(MSmartUserManagerProxy proxy, String userId, String mobile, String countryCode, MSmartCallback callback) {
		this.proxy = proxy;
		this.userId = userId;
		this.mobile = mobile;
		this.countryCode = countryCode;
		this.callback = callback;
	}

	public void run() {
		MSmartUserManagerProxy.getDelegate(proxy).modifyUserMobile(userId, mobile, countryCode, callback);
	}

}
