/*
 * Defers stopping device configuration. run() calls stopConfigureDevice on the proxy's delegate
 * with no arguments.
 */
package unnamed;

import com.branoro.msmartsdk.business.MSmartUserDeviceManagerProxy;

/* 用于停止配置设备的耗时任务。 */
public final class StopConfigureDeviceTask2 implements Runnable {

	final MSmartUserDeviceManagerProxy proxy;

	public StopConfigureDeviceTask2(MSmartUserDeviceManagerProxy arg_proxy) {

		this.proxy = arg_proxy;
	}

	@Override
	public final void run() {

		MSmartUserDeviceManagerProxy.getDelegate(this.proxy).stopConfigureDevice();
	}
}
