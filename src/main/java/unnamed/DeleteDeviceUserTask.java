/*
 * Defers removing one user from a device. The device id and user id captured at construction go to
 * deleteDeviceUser on the proxy's delegate, and the outcome comes back through the callback.
 */
package unnamed;

import com.branoro.msmartsdk.business.MSmartUserDeviceManagerProxy;
import com.branoro.msmartsdk.openapi.common.MSmartCallback;

/* 用于取消设备分享的任务。 */
public final class DeleteDeviceUserTask implements Runnable {

	final MSmartUserDeviceManagerProxy wrapper;
	final String userId;
	final String deviceId;

	final MSmartCallback callback;

	public DeleteDeviceUserTask(
			MSmartUserDeviceManagerProxy wrapper,
			String deviceId, String userId,
			MSmartCallback arg_callback) {

		this.wrapper = wrapper;
		this.deviceId = deviceId;
		this.userId = userId;
		this.callback = arg_callback;
	}

	@Override
	public final void run() {

		// Argument order is device id first and then user id, matching the constructor.
		MSmartUserDeviceManagerProxy.getDelegate(this.wrapper).deleteDeviceUser(this.deviceId, this.userId, this.callback);
	}
}
