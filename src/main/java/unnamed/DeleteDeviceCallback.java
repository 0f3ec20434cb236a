/*
 * Turns the SDK completion signal for device deletion into DeviceVM's callback form. Success
 * passes straight through. An SDK error message is converted with ErrorCode.createError before it
 * is handed on.
 */
package unnamed;

import com.branoro.msmartsdk.b2blibs.common.ErrorCode;
import com.branoro.msmartsdk.b2blibs.slk.DeviceSLKAdapter;
import com.branoro.msmartsdk.b2blibs.viewmodel.DeviceVM;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.openapi.common.MSmartCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;

/**
 * Logs the outcome of device deletion and forwards it to the caller's callback. The adapter is
 * stored but not read.
 */
public final class DeleteDeviceCallback implements MSmartCallback {
    final DeviceSLKAdapter adapter;
    final DeviceVM.OnDeleteDeviceCallBack callBack;
    
    public DeleteDeviceCallback(DeviceSLKAdapter adapter, DeviceVM.OnDeleteDeviceCallBack callBack) {
        this.adapter = adapter;
        this.callBack = callBack;
    }
    
    @Override
    public void onComplete() {
        LogUtils.i(DeviceSLKAdapter.getTag(), "delete device success!");
        // The caller's callback is optional; when it is null the outcome is only logged.
        if (null != callBack) {
            callBack.onComplete();
        }
    }
    
    @Override
    public void onError(MSmartErrorMessage msmartErrorMessage) {
        // A failure is logged at info level with its code and message before it is converted.
        LogUtils.i(DeviceSLKAdapter.getTag(), String.format("delete device failed : code = %s | message = %s", new Object[] {
            msmartErrorMessage.getErrorCode(), 
            msmartErrorMessage.getErrorMessage()
        }));
        if (null != callBack) {
            // The caller receives the b2b Error form, not the raw MSmartErrorMessage.
            callBack.onError(ErrorCode.createError(msmartErrorMessage));
        }
    }
}
