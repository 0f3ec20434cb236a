/*
 * Defers starting device configuration for a B2B account. The constructor captures the network
 * SSID, Wi-Fi password, account, add-mode integer, device id, product id and a step-data callback,
 * and run() forwards all of them to startConfigureDeviceB2B.
 */
package unnamed;

import com.branoro.msmartsdk.business.MSmartUserDeviceManagerProxy;
import com.branoro.msmartsdk.openapi.common.MSmartStepDataCallback;

/* 用于以B2B方式配置设备的任务。 */
public final class StartConfigureDeviceB2BTask implements Runnable {

	final MSmartUserDeviceManagerProxy proxy;
	final String ssid;
	final String wifiPassword;
	final String b2bAccount;
	final int deviceAddMode;
	final String deviceId;
	final String productId;

	final MSmartStepDataCallback callback;

	public StartConfigureDeviceB2BTask(
			final MSmartUserDeviceManagerProxy wrapper,
			final String ssid, final String wifiPassword, final String b2bAccount, final int deviceAddMode, final String deviceId,
			final String productId,
			final MSmartStepDataCallback arg_callback) {

		this.proxy = wrapper;
		this.ssid = ssid;
		this.wifiPassword = wifiPassword;
		this.b2bAccount = b2bAccount;
		this.deviceAddMode = deviceAddMode;
		this.deviceId = deviceId;
		this.productId = productId;
		this.callback = arg_callback;
	}

	@Override
	public final void run() {

		// The argument order must match startConfigureDeviceB2B exactly. Since five of the values
		// are Strings, swapping two of them would still compile but send the wrong value.
		MSmartUserDeviceManagerProxy.getDelegate(this.proxy).startConfigureDeviceB2B(
				this.ssid, this.wifiPassword, this.b2bAccount, this.deviceAddMode, this.deviceId,
				this.productId,
				this.callback
		);
	}
}
