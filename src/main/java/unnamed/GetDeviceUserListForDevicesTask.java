/*
 * Holds a list of device ids and, when run, asks the delegate for their user lists through the
 * List overload of getDeviceUserList. The single-id task in this package uses the String overload
 * instead.
 */
package unnamed;

import com.branoro.msmartsdk.business.MSmartUserDeviceManagerProxy;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;

import java.util.List;

/* 用于查询设备使用者列表的任务。 */
public final class GetDeviceUserListForDevicesTask implements Runnable {

	final MSmartUserDeviceManagerProxy proxy;
	final List deviceIds;

	final MSmartDataCallback callback;

	public GetDeviceUserListForDevicesTask(
			MSmartUserDeviceManagerProxy arg_proxy,
			List deviceIds,
			MSmartDataCallback arg_callback) {

		this.proxy = arg_proxy;
		// The caller's list reference is kept without copying here, so changes made to it before
		// run() are what the delegate receives.
		this.deviceIds = deviceIds;
		this.callback = arg_callback;
	}

	@Override
	public final void run() {

		MSmartUserDeviceManagerProxy.getDelegate(this.proxy).getDeviceUserList(this.deviceIds, this.callback);
	}
}
