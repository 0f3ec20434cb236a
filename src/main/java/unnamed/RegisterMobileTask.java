/*
 * Holds a phone-number registration until run forwards mobile, password, code, countryCode and
 * callback, in that order, to the delegate's registerWithMobileNum.
 */
package unnamed;

import com.branoro.msmartsdk.business.MSmartUserManagerProxy;
import com.branoro.msmartsdk.openapi.common.MSmartCallback;

/* 根据手机号码注册用户Task */
public final class RegisterMobileTask implements Runnable {

	final MSmartUserManagerProxy proxy;
	final String mobile;
	final String password;
	final String code;
	/**
	 * countryCode is passed as a separate string after code, and this class does not combine it
	 * with mobile.
	 */
	final String countryCode;
	final MSmartCallback callback;

	public RegisterMobileTask(MSmartUserManagerProxy proxy, String mobile, String password, String code, String countryCode, MSmartCallback callback) {
		this.proxy = proxy;
		this.mobile = mobile;
		this.password = password;
		this.code = code;
		this.countryCode = countryCode;
		this.callback = callback;
	}

	public void run() {
		MSmartUserManagerProxy.getDelegate(proxy).registerWithMobileNum(mobile, password, code, countryCode, callback);
	}

}
