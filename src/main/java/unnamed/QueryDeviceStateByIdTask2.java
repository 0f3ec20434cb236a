/*
 * Defers a device state query by id. run() passes the id, the forceQuery flag and the data
 * callback to queryDeviceStateByDeviceID on the proxy's delegate.
 */
package unnamed;

import com.branoro.msmartsdk.business.MSmartUserDeviceManagerProxy;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;

/* 用于查询（显示）设备状态的耗时任务。 */
public final class QueryDeviceStateByIdTask2 implements Runnable {

	final MSmartUserDeviceManagerProxy proxy;
	final String deviceId;
	final boolean forceQuery;

	final MSmartDataCallback callback;

	public QueryDeviceStateByIdTask2(
			MSmartUserDeviceManagerProxy proxy,
			String deviceId, boolean forceQuery,
			MSmartDataCallback callback) {

		this.proxy = proxy;
		this.deviceId = deviceId;
		this.forceQuery = forceQuery;
		this.callback = callback;
	}

	@Override
	public final void run() {

		// How forceQuery is honoured is up to the delegate. This task only carries the flag
		// through unchanged.
		MSmartUserDeviceManagerProxy
				.getDelegate(this.proxy)
				.queryDeviceStateByDeviceID(
						this.deviceId, this.forceQuery,
						this.callback
				);
	}
}
