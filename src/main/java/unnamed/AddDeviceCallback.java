package unnamed;

import android.os.Bundle;

import com.branoro.msmartsdk.b2blibs.slk.DeviceSLKAdapter;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;
import com.branoro.msmartsdk.openapi.common.MSmartStepDataCallback;

/**
 * Handles the add-device flow by logging only. Neither the final Bundle nor the step updates are
 * forwarded to a caller.
 */
public final class AddDeviceCallback implements MSmartStepDataCallback {
    final DeviceSLKAdapter adapter;
    
    public AddDeviceCallback(DeviceSLKAdapter adapter) {
        this.adapter = adapter;
    }
    
    @Override
    public void onComplete(Object object) {
        // The payload must be a Bundle. A null payload throws on toString.
        Bundle bundle = (Bundle)object;
        LogUtils.i(DeviceSLKAdapter.getTag(), String.format("add device success : bundle = %s", new Object[] {bundle.toString()}));
    }
    
    @Override
    public void onError(MSmartErrorMessage msmartErrorMessage) {
        LogUtils.e(DeviceSLKAdapter.getTag(), String.format("add device failed : code = %s | message = %s", new Object[] {
            msmartErrorMessage.getErrorCode(), 
            msmartErrorMessage.getErrorMessage()
        }));
    }
    
    /**
     * Step values are only logged at debug level, and nothing here keeps track of progress.
     */
    @Override
    public void onStepChanged(int i, int i1, Bundle bundle) {
        LogUtils.d(DeviceSLKAdapter.getTag(), String.format("add device step: totalStep = %s | currentStep = %s | extraData = %s", new Object[] {
            i, 
            i1, 
            bundle}));
    }
}
