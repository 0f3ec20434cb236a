/*
 * Defers resuming device configuration. run() calls resumeConfigureDevice on the proxy's delegate
 * with no arguments and no callback.
 */
package unnamed;

import com.branoro.msmartsdk.business.MSmartUserDeviceManagerProxy;

/* 用于重新开始配置设备的任务。 */
public final class ResumeConfigureDeviceTask2 implements Runnable {

	final MSmartUserDeviceManagerProxy proxy;

	public ResumeConfigureDeviceTask2(MSmartUserDeviceManagerProxy arg_proxy) {

		this.proxy = arg_proxy;
	}

	@Override
	public final void run() {

		MSmartUserDeviceManagerProxy.getDelegate(this.proxy).resumeConfigureDevice();
	}
}
