/*
 * Converts a server device list into SLKDeviceBean objects and passes the new list on. The
 * conversion runs in full before the callback null check, so the beans are built even when no
 * callback is set. Errors are logged and converted with ErrorCode.createError.
 */
package unnamed;

import android.os.Bundle;

import com.branoro.msmartsdk.b2blibs.common.ErrorCode;
import com.branoro.msmartsdk.b2blibs.slk.DeviceSLKAdapter;
import com.branoro.msmartsdk.b2blibs.slk.SLKDeviceBean;
import com.branoro.msmartsdk.b2blibs.viewmodel.DeviceVM;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles the device list returned by the server and hands it on to the caller's callback. Each
 * entry is expected to be a Bundle.
 */
public final class GetDeviceListCallback implements MSmartDataCallback {
    final DeviceSLKAdapter adapter;
    final DeviceVM.OnGetDeviceListCallBack callBack;
    
    public GetDeviceListCallback(DeviceSLKAdapter adapter, DeviceVM.OnGetDeviceListCallBack callBack) {
        this.adapter = adapter;
        this.callBack = callBack;
    }
    
    @Override
    public void onComplete(Object object) {
        // A null payload passes the cast but throws on the toString call in the log line below.
        List list = (List)object;
        LogUtils.i(DeviceSLKAdapter.getTag(), String.format("get list from server success! data = %s", new Object[] {list.toString()}));
        List beans = new ArrayList();
        // Each element is cast to Bundle as it is read, so an element of any other type throws
        // ClassCastException. An empty list gives an empty bean list.
        for (Bundle bundle : (List<Bundle>) list) {
            beans.add(new SLKDeviceBean(bundle));
        }
        if (null != callBack) {
            // The callback gets the new list of beans, not the payload list.
            callBack.onComplete(beans);
        }
    }
    
    @Override
    public void onError(MSmartErrorMessage msmartErrorMessage) {
        // The full error message object is logged at error level before it is converted.
        LogUtils.e(DeviceSLKAdapter.getTag(), String.format("get device from server failed ! error = %s", new Object[] {msmartErrorMessage.toString()}));
        if (null != callBack) {
            callBack.onError(ErrorCode.createError(msmartErrorMessage));
        }
    }
}
