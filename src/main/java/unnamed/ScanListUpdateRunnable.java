/*
 * Passes a scanned device list to the listener held by a ScanResultCallback; it is posted to the
 * manager's main handler, so the listener runs on that handler's thread.
 */
package unnamed;

import java.util.List;

/**
 * 主线程任务
 * <p>功能描述：将扫描结果通知给扫描监听者</p>
 */
final class ScanListUpdateRunnable implements Runnable
{
	final ScanResultCallback parent;

	final List      list;

	ScanListUpdateRunnable(ScanResultCallback scanResultCallback, List list) {
		parent = scanResultCallback;
		this.list = list;
	}

	@Override
	public final void run() {
		parent.listener.onScanDeviceListUpdate(list);
	}
}
