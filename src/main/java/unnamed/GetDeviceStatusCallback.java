/*
 * Hands a device status map to the adapter's state callback. Errors are turned into a b2b Error
 * from the sub-error code alone.
 */
package unnamed;

import com.branoro.msmartsdk.b2blibs.common.ErrorCode;
import com.branoro.msmartsdk.b2blibs.slk.DeviceSLKAdapter;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;

import java.util.Map;

public final class GetDeviceStatusCallback implements MSmartDataCallback {
    final DeviceSLKAdapter.OnGetDeviceStateCallBack callback;
    final DeviceSLKAdapter adapter;
    
    public GetDeviceStatusCallback(DeviceSLKAdapter adapter, DeviceSLKAdapter.OnGetDeviceStateCallBack callback) {
        this.adapter = adapter;
        this.callback = callback;
    }
    
    @Override
    public void onComplete(Object object) {
        Map map = (Map) object;
        // The same Map instance from the SDK is handed on; the cast copies nothing.
        if (this.callback != null) this.callback.onComplete(map);
    }
    
    @Override
    public void onError(MSmartErrorMessage msmartErrorMessage) {
        // Only the sub-error code is used to build the error; the main code and the message are
        // dropped.
        if (this.callback != null) this.callback.onError(ErrorCode.createError(msmartErrorMessage.getSubErrorCode()));
    }
}
