package unnamed;

import android.os.Bundle;

import com.branoro.msmartsdk.b2blibs.common.ErrorCode;
import com.branoro.msmartsdk.b2blibs.slk.DeviceSLKAdapter;
import com.branoro.msmartsdk.b2blibs.slk.SLKDeviceBean;
import com.branoro.msmartsdk.b2blibs.viewmodel.DeviceVM;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;
import com.branoro.msmartsdk.openapi.common.MSmartStepDataCallback;

/**
 * Handles the add-device flow: logs it and forwards the added device, the step updates and the
 * error to the caller's callback.
 */
public final class AddDeviceCallback implements MSmartStepDataCallback {
    final DeviceSLKAdapter adapter;
    final DeviceVM.OnAddDeviceCallBack callBack;
    
    public AddDeviceCallback(DeviceSLKAdapter adapter, DeviceVM.OnAddDeviceCallBack callBack) {
        this.adapter = adapter;
        this.callBack = callBack;
    }
    
    @Override
    public void onComplete(Object object) {
        // The payload must be a Bundle. A null payload throws on toString.
        Bundle bundle = (Bundle)object;
        LogUtils.i(DeviceSLKAdapter.getTag(), String.format("add device success : bundle = %s", new Object[] {bundle.toString()}));
        if (null != callBack) {
            callBack.onComplete(new SLKDeviceBean(bundle));
        }
    }
    
    @Override
    public void onError(MSmartErrorMessage msmartErrorMessage) {
        LogUtils.e(DeviceSLKAdapter.getTag(), String.format("add device failed : code = %s | message = %s", new Object[] {
            msmartErrorMessage.getErrorCode(), 
            msmartErrorMessage.getErrorMessage()
        }));
        if (null != callBack) {
            callBack.onError(ErrorCode.createError(msmartErrorMessage));
        }
    }
    
    /**
     * Step values are logged at debug level and handed on as (current step, total steps); nothing
     * here keeps track of progress.
     */
    @Override
    public void onStepChanged(int i, int i1, Bundle bundle) {
        LogUtils.d(DeviceSLKAdapter.getTag(), String.format("add device step: totalStep = %s | currentStep = %s | extraData = %s", new Object[] {
            i, 
            i1, 
            bundle}));
        if (null != callBack) {
            callBack.onStepChanged(i1, i);
        }
    }
}
