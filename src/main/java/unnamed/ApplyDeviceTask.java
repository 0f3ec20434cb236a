/*
 * Turns one apply-for-device request into a Runnable. The device id, apply text and callback are
 * kept until run() hands them to applyDevice on the delegate.
 */
package unnamed;

import com.branoro.msmartsdk.business.MSmartUserDeviceManagerProxy;
import com.branoro.msmartsdk.openapi.common.MSmartCallback;

/* 用于申请设备的任务。 */
public final class ApplyDeviceTask implements Runnable {

	final MSmartUserDeviceManagerProxy proxy;
	final String applyInfo;
	final String deviceId;

	final MSmartCallback callback;

	public ApplyDeviceTask(
			MSmartUserDeviceManagerProxy wrapper,
			String deviceId, String applyInfo,
			MSmartCallback arg_callback) {

		this.proxy = wrapper;
		this.applyInfo = applyInfo;
		this.deviceId = deviceId;
		this.callback = arg_callback;
	}

	@Override
	public final void run() {

		// Argument order matches the constructor, deviceId then applyInfo, even though the fields
		// are declared the other way round.
		MSmartUserDeviceManagerProxy.getDelegate(this.proxy).applyDevice(this.deviceId, this.applyInfo, this.callback);
	}
}
