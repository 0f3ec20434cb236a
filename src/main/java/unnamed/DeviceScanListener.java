/*
 * Implements the broadcast scan listener with handlers that do nothing, so scan start, every
 * received device and scan completion are accepted and then ignored.
 */
package unnamed;

import com.branoro.msmartsdk.access.local.DeviceBroadcastManager;
import com.branoro.msmartsdk.access.local.response.DeviceScanResult;
import com.branoro.msmartsdk.business.impl.MSmartDeviceManagerImpl;

/* 空监听——设备扫描监听 */
public final class DeviceScanListener implements DeviceBroadcastManager.DeviceBroadcastListener{

	final MSmartDeviceManagerImpl impl;

	public DeviceScanListener(MSmartDeviceManagerImpl impl) {
		this.impl = impl;
	}

	public void onScanStart() {
	}

	/**
	 * The scan result is discarded without being read.
	 */
	public void onReceiveDevice(final DeviceScanResult result) {
	}

	public void onScanComplete() {
	}

}
