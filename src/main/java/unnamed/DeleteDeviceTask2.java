/*
 * Defers deletion of a single device. run() passes the stored id and callback to deleteDevice on
 * the delegate of the user-device proxy.
 */
package unnamed;

import com.branoro.msmartsdk.business.MSmartUserDeviceManagerProxy;
import com.branoro.msmartsdk.openapi.common.MSmartCallback;

/* 用于删除设备的耗时任务。 */
public final class DeleteDeviceTask2 implements Runnable {

	final MSmartUserDeviceManagerProxy proxy;
	final String deviceID;

	final MSmartCallback callback;

	public DeleteDeviceTask2(
			MSmartUserDeviceManagerProxy wrapper,
			String deviceID,
			MSmartCallback arg_callback) {

		this.proxy = wrapper;
		this.deviceID = deviceID;
		this.callback = arg_callback;
	}

	@Override
	public final void run() {

		// Nothing is checked here, so a null deviceID reaches the delegate as it is.
		MSmartUserDeviceManagerProxy.getDelegate(this.proxy).deleteDevice(this.deviceID, this.callback);
	}
}
