/*
 * Defers a change to a device's name and location. run() passes the device id, new name, new
 * location and callback to modifyDeviceInfo on the delegate of the user-device proxy.
 */
package unnamed;

import com.branoro.msmartsdk.business.MSmartUserDeviceManagerProxy;
import com.branoro.msmartsdk.openapi.common.MSmartCallback;

/* 用于修改设备名称和位置（Location）的任务。 */
public final class ModifyDeviceInfoTask2 implements Runnable {

	final MSmartUserDeviceManagerProxy proxy;
	final String deviceId;
	final String name;
	final String location;

	final MSmartCallback callback;

	public ModifyDeviceInfoTask2(
			MSmartUserDeviceManagerProxy wrapper,
			String deviceId, String name, String location,
			MSmartCallback arg_callback) {

		this.proxy = wrapper;
		this.deviceId = deviceId;
		this.name = name;
		this.location = location;
		this.callback = arg_callback;
	}

	@Override
	public final void run() {

		// Name and location are both sent on every call, so changing only one still requires
		// supplying the other.
		MSmartUserDeviceManagerProxy
				.getDelegate(this.proxy)
				.modifyDeviceInfo(
						this.deviceId, this.name, this.location,
						this.callback
				);
	}
}
