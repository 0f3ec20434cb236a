/*
 * Holds a new push token until run hands it and the callback to the delegate's updatePushToken.
 */
package unnamed;

import com.branoro.msmartsdk.business.MSmartUserManagerProxy;
import com.branoro.msmartsdk.openapi.common.MSmartCallback;

/* 更新推送token Task */
public final class UpdatePushTokenTask implements Runnable {

	final MSmartUserManagerProxy proxy;
	final String token;
	final MSmartCallback callback;

	public UpdatePushTokenTask(MSmartUserManagerProxy proxy, String token, MSmartCallback callback) {
		this.proxy = proxy;
		this.token = token;
		this.callback = callback;
	}

	public void run() {
		// The token is forwarded unchanged; success or failure arrives via the callback.
		MSmartUserManagerProxy.getDelegate(proxy).updatePushToken(token, callback);
	}

}
