/*
 * Defers one add-device request. The key and add-type id given at construction are forwarded to
 * addDevice on the proxy's delegate, with a step-data callback rather than a plain callback.
 */
package unnamed;

import com.branoro.msmartsdk.business.MSmartUserDeviceManagerProxy;
import com.branoro.msmartsdk.openapi.common.MSmartStepDataCallback;

/* 用于添加设备的耗时任务。 */
public final class AddDeviceTask2 implements Runnable {

	final MSmartUserDeviceManagerProxy wrapper;
	final String deviceKey;
	final String deviceAddTypeId;
	final MSmartStepDataCallback callback;

	public AddDeviceTask2(MSmartUserDeviceManagerProxy wrapper, String deviceKey, String deviceAddTypeId,
						  MSmartStepDataCallback arg_callback) {


		this.wrapper = wrapper;
		this.deviceKey = deviceKey;
		this.deviceAddTypeId = deviceAddTypeId;
		this.callback = arg_callback;
	}

	@Override
	public final void run() {

		// The two strings go to addDevice in field order, key first and then add-type id.
		MSmartUserDeviceManagerProxy.getDelegate(this.wrapper).addDevice(deviceKey, deviceAddTypeId, this.callback);
	}
}
