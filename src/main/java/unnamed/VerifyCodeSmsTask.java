/*
 * Defers a request for an SMS verification code: run forwards phone, region and callback to the
 * delegate's getVerifyCodeBySMS.
 */
package unnamed;

import com.branoro.msmartsdk.business.MSmartUserManagerProxy;
import com.branoro.msmartsdk.openapi.common.MSmartCallback;

/* 根据手机号码获取验证码Task */
public final class VerifyCodeSmsTask implements Runnable {

	final MSmartUserManagerProxy proxy;
	final String phone;
	/**
	 * Passed after the phone, and this class does not interpret it.
	 */
	final String region;
	final MSmartCallback callback;

	public VerifyCodeSmsTask(MSmartUserManagerProxy proxy, String phone, String region, MSmartCallback callback) {
		this.proxy = proxy;
		this.phone = phone;
		this.region = region;
		this.callback = callback;
	}

	public void run() {
		MSmartUserManagerProxy.getDelegate(proxy).getVerifyCodeBySMS(phone, region, callback);
	}

}
