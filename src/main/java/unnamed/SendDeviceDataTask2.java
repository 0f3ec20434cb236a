/*
 * Defers sending raw bytes to one device. run() forwards the id, byte array and data callback to
 * sendDeviceData on the proxy's delegate.
 */
package unnamed;

import com.branoro.msmartsdk.business.MSmartUserDeviceManagerProxy;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;

/* 用于传输设备数据的任务。 */
public final class SendDeviceDataTask2 implements Runnable {

	final MSmartUserDeviceManagerProxy proxy;
	final String deviceId;
	final byte[] data;

	final MSmartDataCallback callback;

	public SendDeviceDataTask2(
			MSmartUserDeviceManagerProxy arg_proxy,
			String deviceId, byte[] data,
			MSmartDataCallback arg_callback) {

		this.proxy = arg_proxy;
		this.deviceId = deviceId;
		// The array reference is kept without copying, so changes made to it before run() change
		// the bytes that are sent.
		this.data = data;
		this.callback = arg_callback;
	}

	@Override
	public final void run() {

		MSmartUserDeviceManagerProxy.getDelegate(this.proxy).sendDeviceData(this.deviceId, this.data, this.callback);
	}
}
