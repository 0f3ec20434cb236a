/*
 * Defers starting device configuration from an SSID string, not a scan result. run() calls the
 * startConfigureDevice overload that takes SSID, password, product id, add mode, device id and a
 * step-data callback.
 */
package unnamed;

import com.branoro.msmartsdk.business.MSmartUserDeviceManagerProxy;
import com.branoro.msmartsdk.openapi.common.MSmartStepDataCallback;

/* 用于配置设备的任务。 */
public final class StartConfigureDeviceCloudTask implements Runnable {

	final MSmartUserDeviceManagerProxy wrapper;
	final String ssid;
	final String wifiPassword;
	final String productId;
	final int deviceAddMode;
	final String deviceId;

	final MSmartStepDataCallback callback;

	public StartConfigureDeviceCloudTask(
			MSmartUserDeviceManagerProxy wrapper,
			String ssid, String wifiPassword, String productId, int deviceAddMode, String deviceId,
			MSmartStepDataCallback arg_callback) {

		this.wrapper = wrapper;
		this.ssid = ssid;
		this.wifiPassword = wifiPassword;
		this.productId = productId;
		this.deviceAddMode = deviceAddMode;
		this.deviceId = deviceId;
		this.callback = arg_callback;
	}

	@Override
	public final void run() {

		// All five leading values are forwarded in constructor order. Choosing this overload
		// depends on ssid being a String; the ScanResult variant lives in
		// StartConfigureDeviceTask2.
		MSmartUserDeviceManagerProxy.getDelegate(this.wrapper).startConfigureDevice(this.ssid, this.wifiPassword, this.productId, this.deviceAddMode, this.deviceId, this.callback);
	}
}
