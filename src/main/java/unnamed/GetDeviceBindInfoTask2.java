/*
 * Defers a bind-information lookup for one serial number. run() passes the stored number and data
 * callback to getDeviceBindInfo on the proxy's delegate.
 */
package unnamed;

import com.branoro.msmartsdk.business.MSmartUserDeviceManagerProxy;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;

/* 用于获取设备绑定信息的任务。 */
public final class GetDeviceBindInfoTask2 implements Runnable {

	final MSmartUserDeviceManagerProxy proxy;
	final String sn;

	final MSmartDataCallback callback;

	public GetDeviceBindInfoTask2(
			MSmartUserDeviceManagerProxy arg_proxy,
			String sn,
			MSmartDataCallback arg_callback) {

		this.proxy = arg_proxy;
		this.sn = sn;
		this.callback = arg_callback;
	}

	@Override
	public final void run() {

		// The sn value is forwarded as given, with no trimming or validation at this level.
		MSmartUserDeviceManagerProxy.getDelegate(this.proxy).getDeviceBindInfo(this.sn, this.callback);
	}
}
