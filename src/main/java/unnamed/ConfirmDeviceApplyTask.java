/*
 * Holds the answer to one device application, either accept or reject, and sends it through
 * confirmDeviceApply on the proxy's delegate when run() executes.
 */
package unnamed;

import com.branoro.msmartsdk.business.MSmartUserDeviceManagerProxy;
import com.branoro.msmartsdk.openapi.common.MSmartCallback;

/* 用于确认设备申请的任务。 */
public final class ConfirmDeviceApplyTask implements Runnable {

	final MSmartUserDeviceManagerProxy proxy;
	final String applyId;
	final boolean isAccept;
	final String deviceId;

	final MSmartCallback callback;

	public ConfirmDeviceApplyTask(
			MSmartUserDeviceManagerProxy wrapper,
			String deviceId, String applyId, boolean isAccept, MSmartCallback arg_callback) {

		this.proxy = wrapper;
		this.applyId = applyId;
		this.isAccept = isAccept;
		this.deviceId = deviceId;
		this.callback = arg_callback;
	}

	@Override
	public final void run() {

		// The call receives device id, application id and the isAccept flag in that order. The
		// flag is a primitive, so it cannot be null.
		MSmartUserDeviceManagerProxy.getDelegate(this.proxy).confirmDeviceApply(this.deviceId, this.applyId, this.isAccept, this.callback);
	}
}
