/*
 * Defers setting a device's state. run() forwards the device id, a raw Map of state values and the
 * data callback to updateDeviceStateByDeviceID on the proxy's delegate.
 */
package unnamed;

import com.branoro.msmartsdk.business.MSmartUserDeviceManagerProxy;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;

import java.util.Map;

/* 用于设置（修改）设备状态的耗时任务。 */
public final class UpdateDeviceStateByIdTask2 implements Runnable {

	final MSmartUserDeviceManagerProxy proxy;
	final String deviceId;
	final Map stateMap;

	final MSmartDataCallback callback;

	public UpdateDeviceStateByIdTask2(
			MSmartUserDeviceManagerProxy wrapper,
			String deviceId, Map stateMap,
			MSmartDataCallback arg_callback) {

		this.proxy = wrapper;
		this.deviceId = deviceId;
		// The map reference is kept without copying, so entries changed before run() executes are
		// what the delegate receives.
		this.stateMap = stateMap;
		this.callback = arg_callback;
	}

	@Override
	public final void run() {

		MSmartUserDeviceManagerProxy.getDelegate(this.proxy).updateDeviceStateByDeviceID(this.deviceId, this.stateMap, this.callback);
	}
}
