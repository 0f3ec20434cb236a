/*
 * Defers a lookup of a device type name by product id. run() forwards the id and data callback to
 * getDeviceTypeName on the proxy's delegate.
 */
package unnamed;

import com.branoro.msmartsdk.business.MSmartUserDeviceManagerProxy;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;

/* 用于获取设备类型名称的任务。 */
public final class GetDeviceTypeNameTask2 implements Runnable {

	final MSmartUserDeviceManagerProxy proxy;
	final String productId;

	final MSmartDataCallback callback;

	public GetDeviceTypeNameTask2(
			MSmartUserDeviceManagerProxy wrapper,
			String productId,
			MSmartDataCallback arg_callback) {

		this.proxy = wrapper;
		this.productId = productId;
		this.callback = arg_callback;
	}

	@Override
	public final void run() {

		// The name reaches the caller only through the callback. This method adds no caching or
		// checks.
		MSmartUserDeviceManagerProxy.getDelegate(this.proxy).getDeviceTypeName(this.productId, this.callback);
	}
}
