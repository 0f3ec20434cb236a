/*
 * Defers a user-list query for a single device. run() calls the String overload of
 * getDeviceUserList on the delegate with the stored id and data callback.
 */
package unnamed;

import com.branoro.msmartsdk.business.MSmartUserDeviceManagerProxy;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;

/* 用于查询设备使用者列表的任务。 */
public final class GetDeviceUserListTask implements Runnable {

	final MSmartUserDeviceManagerProxy wrapper;
	final String deviceId;

	final MSmartDataCallback callback;

	public GetDeviceUserListTask(
			MSmartUserDeviceManagerProxy arg_proxy,
			String deviceId,
			MSmartDataCallback arg_callback) {

		this.wrapper = arg_proxy;
		this.deviceId = deviceId;
		this.callback = arg_callback;
	}

	@Override
	public final void run() {

		// Passing a String selects the single-device overload. The multi-device variant passes a
		// List.
		MSmartUserDeviceManagerProxy.getDelegate(this.wrapper).getDeviceUserList(this.deviceId, this.callback);
	}
}
