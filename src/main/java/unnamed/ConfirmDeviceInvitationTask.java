/*
 * Holds a reply to one device invitation and forwards it to confirmDeviceInvitation on the proxy's
 * delegate when run() executes. The result reaches the caller through the callback.
 */
package unnamed;

import com.branoro.msmartsdk.business.MSmartUserDeviceManagerProxy;
import com.branoro.msmartsdk.openapi.common.MSmartCallback;

/* 用于确认设备邀请的任务。 */
public final class ConfirmDeviceInvitationTask implements Runnable {

	final MSmartUserDeviceManagerProxy proxy;
	final String deviceId;
	final String invitationId;
	final boolean isAccept;

	final MSmartCallback callback;

	public ConfirmDeviceInvitationTask(
			MSmartUserDeviceManagerProxy wrapper,
			String deviceId, String invitationId, boolean isAccept,
			MSmartCallback arg_callback) {

		this.proxy = wrapper;
		this.deviceId = deviceId;
		this.invitationId = invitationId;
		this.isAccept = isAccept;
		this.callback = arg_callback;
	}

	@Override
	public final void run() {

		// Order is device id, invitation id, accept flag, callback, the same order the constructor
		// takes them in.
		MSmartUserDeviceManagerProxy.getDelegate(this.proxy).confirmDeviceInvitation(this.deviceId, this.invitationId, this.isAccept, this.callback);
	}
}
