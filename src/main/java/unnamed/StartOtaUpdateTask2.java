/*
 * Defers starting an OTA update on one device. The device id, firmware version, force-upgrade flag
 * and deviceOTA flag are forwarded to startOTAUpdate on the delegate with a step-data callback.
 */
package unnamed;

import com.branoro.msmartsdk.business.MSmartUserDeviceManagerProxy;
import com.branoro.msmartsdk.openapi.common.MSmartStepDataCallback;

/* 用于开始设备OTA更新的任务。 */
public final class StartOtaUpdateTask2 implements Runnable {

	final MSmartUserDeviceManagerProxy wrapper;
	final String firmwareVer;
	final boolean forceUpgrade;
	final boolean deviceOTA;
	final String deviceId;

	final MSmartStepDataCallback callback;

	public StartOtaUpdateTask2(
			MSmartUserDeviceManagerProxy wrapper,
			String deviceId, String firmwareVer,
			boolean forceUpgrade, boolean deviceOTA,
			MSmartStepDataCallback arg_callback) {

		this.wrapper = wrapper;
		this.firmwareVer = firmwareVer;
		this.forceUpgrade = forceUpgrade;
		this.deviceOTA = deviceOTA;
		this.deviceId = deviceId;
		this.callback = arg_callback;
	}

	@Override
	public final void run() {

		// The two booleans are positional, forceUpgrade and then deviceOTA, so swapping them at
		// construction would still compile but change the request.
		MSmartUserDeviceManagerProxy
				.getDelegate(this.wrapper)
				.startOTAUpdate(
						this.deviceId, this.firmwareVer,
						this.forceUpgrade, this.deviceOTA,
						this.callback
				);
	}
}
