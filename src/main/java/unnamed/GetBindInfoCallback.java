package unnamed;

import android.os.Bundle;

import com.branoro.msmartsdk.b2blibs.common.ErrorCode;
import com.branoro.msmartsdk.b2blibs.slk.DeviceSLKAdapter;
import com.branoro.msmartsdk.b2blibs.slk.SLKBindInfoBean;
import com.branoro.msmartsdk.b2blibs.viewmodel.DeviceVM;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;

/**
 * Logs the bind info of one device and hands it on to the caller's callback. The device id is
 * kept so that the log line and the bean can name the device the Bundle belongs to.
 */
public final class GetBindInfoCallback implements MSmartDataCallback {
    final DeviceSLKAdapter adapter;
    final String deviceId;
    final DeviceVM.OnGetDeviceInfoCallBack callBack;
    
    public GetBindInfoCallback(DeviceSLKAdapter adapter, String string, DeviceVM.OnGetDeviceInfoCallBack callBack) {
        this.adapter = adapter;
        this.deviceId = string;
        this.callBack = callBack;
    }
    
    @Override
    public void onComplete(Object object) {
        // The payload must be a Bundle. A null payload throws on toString while the log arguments
        // are being built.
        Bundle bundle = (Bundle)object;
        LogUtils.i(DeviceSLKAdapter.getTag(), String.format("get bind info success : deviceID = %s | bundle = %s", new Object[] {this.deviceId, bundle.toString()}));
        if (null != callBack) {
            callBack.onComplete(new SLKBindInfoBean(this.deviceId, bundle));
        }
    }
    
    @Override
    public void onError(MSmartErrorMessage msmartErrorMessage) {
        LogUtils.e(DeviceSLKAdapter.getTag(), String.format("get bind info failed : code = %s | message = %s", new Object[] {
            msmartErrorMessage.getErrorCode(), 
            msmartErrorMessage.getErrorMessage()
        }));
        if (null != callBack) {
            callBack.onError(ErrorCode.createError(msmartErrorMessage));
        }
    }
}
