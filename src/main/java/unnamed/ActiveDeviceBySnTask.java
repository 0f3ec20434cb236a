/*
 * Wraps one activation request by serial number as a Runnable, so it can be queued and run later.
 * The constructor captures the proxy, serial number, device type, model number and callback, and
 * run() passes them on unchanged.
 */
package unnamed;

import com.branoro.msmartsdk.business.MSmartUserDeviceManagerProxy;
import com.branoro.msmartsdk.openapi.common.MSmartCallback;

/* 用于Active设备的任务。 */
public final class ActiveDeviceBySnTask implements Runnable {

	final MSmartUserDeviceManagerProxy proxy;
	final String deviceSN;
	final String deviceType;
	final String modelNumber;

	final MSmartCallback callback;

	public ActiveDeviceBySnTask(
			MSmartUserDeviceManagerProxy wrapper,
			String deviceSN, String deviceType, String modelNumber,
			MSmartCallback arg_callback) {

		this.proxy = wrapper;
		this.deviceSN = deviceSN;
		this.deviceType = deviceType;
		this.modelNumber = modelNumber;
		this.callback = arg_callback;
	}

	@Override
	public final void run() {

		// The delegate is fetched when run() executes, not when the task is built. Its outcome
		// reaches the caller only through the stored callback, because run() returns nothing.
		MSmartUserDeviceManagerProxy.getDelegate(this.proxy).activeDeviceBySn(this.deviceSN, this.deviceType, this.modelNumber, this.callback);
	}
}
