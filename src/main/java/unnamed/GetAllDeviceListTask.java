/*
 * Defers a request for the full device list. It has no parameters beyond the proxy and the data
 * callback, and run() calls getAllDeviceList on the delegate.
 */
package unnamed;

import com.branoro.msmartsdk.business.MSmartUserDeviceManagerProxy;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;

/* 用于异步获取设备列表的任务。 */
public final class GetAllDeviceListTask implements Runnable {

	final MSmartUserDeviceManagerProxy proxy;
	final MSmartDataCallback callback;

	public GetAllDeviceListTask(MSmartUserDeviceManagerProxy wrapper, MSmartDataCallback arg_callback) {

		this.proxy = wrapper;
		this.callback = arg_callback;
	}

	@Override
	public final void run() {

		// The list is delivered only through the callback, since run() returns nothing.
		MSmartUserDeviceManagerProxy.getDelegate(this.proxy).getAllDeviceList(this.callback);
	}
}
