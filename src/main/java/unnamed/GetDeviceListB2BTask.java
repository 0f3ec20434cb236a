/*
 * Defers fetching the device list for one B2B account. The account string and data callback are
 * handed to getDeviceListB2B on the proxy's delegate when run() executes.
 */
package unnamed;

import com.branoro.msmartsdk.business.MSmartUserDeviceManagerProxy;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;

/* 用于获取B2B设备列表的任务。 */
public final class GetDeviceListB2BTask implements Runnable {

	final MSmartUserDeviceManagerProxy proxy;
	final String b2bAccount;

	final MSmartDataCallback callback;

	public GetDeviceListB2BTask(
			MSmartUserDeviceManagerProxy arg_proxy,
			String b2bAccount,
			MSmartDataCallback arg_callback) {

		this.proxy = arg_proxy;
		this.b2bAccount = b2bAccount;
		this.callback = arg_callback;
	}

	@Override
	public final void run() {

		// The account value passes through untouched, and the delegate alone decides what an empty
		// or null account means.
		MSmartUserDeviceManagerProxy.getDelegate(this.proxy).getDeviceListB2B(this.b2bAccount, this.callback);
	}
}
