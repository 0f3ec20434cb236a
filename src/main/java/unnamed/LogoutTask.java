/*
 * Wraps a logout so it can be queued: run calls the delegate's logout, and there is no callback to
 * report completion.
 */
package unnamed;

import com.branoro.msmartsdk.business.MSmartUserManagerProxy;

/* 执行退出Task */
public final class LogoutTask implements Runnable {

	final MSmartUserManagerProxy proxy;

	public LogoutTask(MSmartUserManagerProxy proxy) {
		this.proxy = proxy;
	}

	public void run() {
		MSmartUserManagerProxy.getDelegate(proxy).logout();
	}

}
