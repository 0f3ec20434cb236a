/*
 * Reports a fixed error to the stored error callback when run. Unlike the other tasks, it calls no
 * delegate method.
 */
package unnamed;

import com.branoro.msmartsdk.business.MSmartUserDeviceManagerProxy;
import com.branoro.msmartsdk.openapi.common.MSmartErrorCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;

/* 用于报告未登录错误的任务。 */
public final class ReportNotLoggedInTask implements Runnable {

	final MSmartUserDeviceManagerProxy proxy;
	final MSmartErrorCallback errorCallback;

	public ReportNotLoggedInTask(
			MSmartUserDeviceManagerProxy wrapper,
			MSmartErrorCallback arg_callback) {

		this.proxy = wrapper;
		this.errorCallback = arg_callback;
	}

	@Override
	public final void run() {

		// Each run builds a new error message with code 5889, a fixed English text and a null
		// third argument. Running the task twice reports the error twice.
		this.errorCallback.onError(
				new MSmartErrorMessage(
						5889,
						"User not login, please login first!",
						null
				)
		);
	}
}
