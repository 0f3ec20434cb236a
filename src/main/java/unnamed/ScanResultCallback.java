/*
 * Adapts a device scan listener to the data-callback interface. Each completed result is cast to a
 * List and posted to the manager's main handler inside a ScanListUpdateRunnable, so the listener
 * is called there and not on the thread that delivered the result.
 */
package unnamed;

import com.branoro.msmartsdk.business.impl.MSmartFamilyDeviceManagerImpl;
import com.branoro.msmartsdk.openapi.MSmartDeviceManager;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;

import java.util.List;

/**
 * 异步回调
 * <p>功能描述：扫描结果更新回调，在主线程通知监听者</p>
 */
public final class ScanResultCallback implements MSmartDataCallback
{
	final MSmartFamilyDeviceManagerImpl manager;

	final MSmartDeviceManager.DeviceScanListener listener;

	public ScanResultCallback(MSmartFamilyDeviceManagerImpl mSmartFamilyDeviceManagerImpl, MSmartDeviceManager.DeviceScanListener scanListener) {
		super();
		manager = mSmartFamilyDeviceManagerImpl;
		listener = scanListener;
	}

	@Override
	public final void onComplete(Object result) {
		// The result must be a List; anything else throws ClassCastException on the calling thread
		// before anything is posted.
		final List deviceList = (List) result;
		manager.mMainHandle.post(new ScanListUpdateRunnable(this, deviceList));
	}

	@Override
	public final void onError(MSmartErrorMessage errorMessage) {
	}
}
