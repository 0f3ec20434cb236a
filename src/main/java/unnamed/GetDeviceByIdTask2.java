/*
 * Defers a lookup of one device by its id. run() forwards the id and data callback to
 * getDeviceByID on the delegate of the user-device proxy.
 */
package unnamed;

import com.branoro.msmartsdk.business.MSmartUserDeviceManagerProxy;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;

/* 用于Find设备的任务。 */
public final class GetDeviceByIdTask2 implements Runnable {

	final MSmartUserDeviceManagerProxy proxy;
	final String deviceId;

	final MSmartDataCallback callback;

	public GetDeviceByIdTask2(
			MSmartUserDeviceManagerProxy wrapper,
			String deviceId,
			MSmartDataCallback arg_callback) {

		this.proxy = wrapper;
		this.deviceId = deviceId;
		this.callback = arg_callback;
	}

	@Override
	public final void run() {

		// The lookup result arrives through the data callback, because this method returns void.
		MSmartUserDeviceManagerProxy.getDelegate(this.proxy).getDeviceByID(this.deviceId, this.callback);
	}
}
