/*
 * Defers stopping an add-device operation. run() calls stopAddDevice on the proxy's delegate with
 * no arguments.
 */
package unnamed;

import com.branoro.msmartsdk.business.MSmartUserDeviceManagerProxy;

/* 用于停止添加设备的耗时任务。 */
public final class StopAddDeviceTask2 implements Runnable {

	final MSmartUserDeviceManagerProxy proxy;

	public StopAddDeviceTask2(MSmartUserDeviceManagerProxy arg_proxy) {

		this.proxy = arg_proxy;
	}

	@Override
	public final void run() {

		MSmartUserDeviceManagerProxy.getDelegate(this.proxy).stopAddDevice();
	}
}
