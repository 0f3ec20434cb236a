/*
 * Defers starting device configuration from an Android ScanResult. run() passes the scan result,
 * router password, add mode, device id and step-data callback to the matching startConfigureDevice
 * overload on the proxy's delegate.
 */
package unnamed;

import android.net.wifi.ScanResult;

import com.branoro.msmartsdk.business.MSmartUserDeviceManagerProxy;
import com.branoro.msmartsdk.openapi.common.MSmartStepDataCallback;

/* 用于配置设备的任务。 */
public final class StartConfigureDeviceTask2 implements Runnable {

	final MSmartUserDeviceManagerProxy proxy;
	final ScanResult scanResult;
	final String routerPassword;
	final int deviceAddMode;
	final String deviceId;

	final MSmartStepDataCallback callback;

	public StartConfigureDeviceTask2(
			MSmartUserDeviceManagerProxy wrapper,
			ScanResult scanResult, String routerPassword, int deviceAddMode, String deviceId,
			MSmartStepDataCallback arg_callback) {


		this.proxy = wrapper;
		this.scanResult = scanResult;
		this.routerPassword = routerPassword;
		this.deviceAddMode = deviceAddMode;
		this.deviceId = deviceId;
		this.callback = arg_callback;
	}

	@Override
	public final void run() {

		// The ScanResult type selects this overload. The object is forwarded as the same reference
		// that was captured at construction.
		MSmartUserDeviceManagerProxy
				.getDelegate(this.proxy)
				.startConfigureDevice(
						this.scanResult, this.routerPassword, this.deviceAddMode, this.deviceId,
						this.callback
				);
	}
}
