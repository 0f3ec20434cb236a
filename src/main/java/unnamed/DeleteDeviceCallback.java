package unnamed;

import com.branoro.msmartsdk.b2blibs.slk.DeviceSLKAdapter;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.openapi.common.MSmartCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;

/**
 * Logs the outcome of device deletion. Neither success nor failure reaches a caller, and the
 * adapter is stored but not read.
 */
public final class DeleteDeviceCallback implements MSmartCallback {
    final DeviceSLKAdapter adapter;
    
    public DeleteDeviceCallback(DeviceSLKAdapter adapter) {
        this.adapter = adapter;
    }
    
    @Override
    public void onComplete() {
        LogUtils.i(DeviceSLKAdapter.getTag(), "delete device success!");
    }
    
    @Override
    public void onError(MSmartErrorMessage msmartErrorMessage) {
        LogUtils.i(DeviceSLKAdapter.getTag(), String.format("delete device failed : code = %s | message = %s", new Object[] {
            msmartErrorMessage.getErrorCode(), 
            msmartErrorMessage.getErrorMessage()
        }));
    }
}
