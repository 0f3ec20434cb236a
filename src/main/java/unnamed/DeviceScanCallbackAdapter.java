/*
 * Adapts a data callback to a DeviceScanListener by reposting each completed scan list onto the
 * manager's main handler, so the listener always runs on that handler's thread.
 */
package unnamed;

import com.branoro.msmartsdk.business.impl.MSmartUserDeviceManagerImpl;
import com.branoro.msmartsdk.openapi.MSmartDeviceManager;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;

import java.util.List;

public final class DeviceScanCallbackAdapter implements MSmartDataCallback
{
    final MSmartUserDeviceManagerImpl manager;
    final MSmartDeviceManager.DeviceScanListener listener;
    
	public DeviceScanCallbackAdapter(MSmartUserDeviceManagerImpl impl, MSmartDeviceManager.DeviceScanListener deviceScanListener)
    {
        manager = impl;
        listener = deviceScanListener;
    }
	
	@Override
	public void onComplete(Object devices)
	{
		List returnList = (List) devices;
        // onComplete may arrive on any thread; posting through mMainHandle defers the listener
        // call to the handler's looper.
        manager.mMainHandle.post(new ScanListUpdateRunnable2(this, returnList));
	}
	
	@Override
	public void onError(MSmartErrorMessage error) {
		// nothing to do
	}
}
