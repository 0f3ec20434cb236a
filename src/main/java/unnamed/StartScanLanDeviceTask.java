/*
 * Defers starting a LAN device scan. run() calls startScanLanDevice on the proxy's delegate with
 * no arguments.
 */
package unnamed;

import com.branoro.msmartsdk.business.MSmartUserDeviceManagerProxy;

/* 用于开始扫描局域网设备的任务。 */
public final class StartScanLanDeviceTask implements Runnable {

	final MSmartUserDeviceManagerProxy proxy;

	public StartScanLanDeviceTask(MSmartUserDeviceManagerProxy arg_proxy) {

		this.proxy = arg_proxy;
	}

	@Override
	public final void run() {

		MSmartUserDeviceManagerProxy.getDelegate(this.proxy).startScanLanDevice();
	}
}
