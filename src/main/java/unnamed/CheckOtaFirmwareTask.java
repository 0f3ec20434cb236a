/*
 * Holds a device-info string and a data callback until run, then hands both to the proxy's
 * delegate for the OTA firmware check.
 */
package unnamed;

import com.branoro.msmartsdk.business.MSmartUserManagerProxy;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;

/* 检查ota固件版本Task */
public final class CheckOtaFirmwareTask implements Runnable {

	final MSmartUserManagerProxy proxy;
	final String deviceInfo;
	final MSmartDataCallback callback;

	public CheckOtaFirmwareTask(MSmartUserManagerProxy proxy, String deviceInfo, MSmartDataCallback callback) {
		this.proxy = proxy;
		this.deviceInfo = deviceInfo;
		this.callback = callback;
	}

	public void run() {
		// The firmware result or error reaches the caller only through the callback, not from run.
		MSmartUserManagerProxy.getDelegate(proxy).checkOTAFirmware(deviceInfo, callback);
	}

}
