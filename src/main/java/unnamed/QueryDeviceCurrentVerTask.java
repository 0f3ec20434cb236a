/*
 * Defers a query of a device's current version. The device id and isOnline flag given at
 * construction are forwarded to queryDeviceCurrentVer with a step-data callback.
 */
package unnamed;

import com.branoro.msmartsdk.business.MSmartUserDeviceManagerProxy;
import com.branoro.msmartsdk.openapi.common.MSmartStepDataCallback;

/* 用于查询设备当前版本的具体任务。 */
public final class QueryDeviceCurrentVerTask implements Runnable {

	final MSmartUserDeviceManagerProxy wrapper;
	final boolean isOnline;
	final String deviceId;

	final MSmartStepDataCallback callback;

	public QueryDeviceCurrentVerTask(
			MSmartUserDeviceManagerProxy arg_proxy,
			String deviceId, boolean isOnline,
			MSmartStepDataCallback arg_callback) {

		this.wrapper = arg_proxy;
		this.deviceId = deviceId;
		this.isOnline = isOnline;
		this.callback = arg_callback;
	}

	@Override
	public final void run() {

		// The order is device id, online flag, callback. The flag is a primitive, so it always
		// carries a definite true or false.
		MSmartUserDeviceManagerProxy.getDelegate(this.wrapper).queryDeviceCurrentVer(this.deviceId, this.isOnline, this.callback);
	}
}
