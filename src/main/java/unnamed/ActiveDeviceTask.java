/*
 * Defers one device activation: the identifier and callback captured at construction go to
 * activeDevice on the proxy's delegate when run() executes.
 */
package unnamed;

import com.branoro.msmartsdk.business.MSmartUserDeviceManagerProxy;
import com.branoro.msmartsdk.openapi.common.MSmartCallback;

/* 用于Active设备的耗时任务。 */
public final class ActiveDeviceTask implements Runnable {

	final MSmartUserDeviceManagerProxy proxy;
	final String deviceSN;

	final MSmartCallback callback;

	public ActiveDeviceTask(
			MSmartUserDeviceManagerProxy wrapper,
			String deviceId,
			MSmartCallback arg_callback) {

		this.proxy = wrapper;
		// The constructor's deviceId argument is stored in deviceSN and becomes the first argument
		// of activeDevice.
		this.deviceSN = deviceId;
		this.callback = arg_callback;
	}

	@Override
	public final void run() {

		MSmartUserDeviceManagerProxy.getDelegate(this.proxy).activeDevice(this.deviceSN, this.callback);
	}
}
