/*
 * Defers inviting one user to a device. The device id and user id captured at construction go to
 * inviteDeviceUser on the proxy's delegate, and the result comes back through the callback.
 */
package unnamed;

import com.branoro.msmartsdk.business.MSmartUserDeviceManagerProxy;
import com.branoro.msmartsdk.openapi.common.MSmartCallback;

/* 用于邀请设备使用者的任务。 */
public final class InviteDeviceUserTask implements Runnable {

	final MSmartUserDeviceManagerProxy proxy;
	final String userId;
	final String deviceId;

	final MSmartCallback callback;

	public InviteDeviceUserTask(
			MSmartUserDeviceManagerProxy wrapper,
			String deviceId, String userId,
			MSmartCallback arg_callback) {

		this.proxy = wrapper;
		this.deviceId = deviceId;
		this.userId = userId;
		this.callback = arg_callback;
	}

	@Override
	public final void run() {

		// The device id comes first and the user id second, matching the constructor, though the
		// fields are declared in the reverse order.
		MSmartUserDeviceManagerProxy.getDelegate(this.proxy).inviteDeviceUser(this.deviceId, this.userId, this.callback);
	}
}
