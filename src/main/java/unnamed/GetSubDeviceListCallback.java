/*
 * Logs a gateway's sub-device list and converts each entry into an SLKDeviceBean. Failures are
 * only logged.
 */
package unnamed;

import android.os.Bundle;

import com.branoro.msmartsdk.b2blibs.slk.DeviceSLKAdapter;
import com.branoro.msmartsdk.b2blibs.slk.SLKDeviceBean;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;

import java.util.ArrayList;
import java.util.List;

public final class GetSubDeviceListCallback implements MSmartDataCallback {
    final DeviceSLKAdapter adapter;
    
    public GetSubDeviceListCallback(DeviceSLKAdapter adapter) {
        this.adapter = adapter;
    }
    
    @Override
    public void onComplete(Object object) {
        List list = (List)object;
        // A null payload passes the cast but throws here on toString.
        LogUtils.i(DeviceSLKAdapter.getTag(), String.format("get gateway sub device list  success! data = %s", new Object[] {list.toString()}));
        // the converted beans are not passed on
        List beans = new ArrayList();
        // Each element is cast to Bundle as it is read; an element of any other type throws
        // ClassCastException.
        for (Bundle bundle : (List<Bundle>) list) {
            beans.add(new SLKDeviceBean(bundle));
        }
    }
    
    @Override
    public void onError(MSmartErrorMessage msmartErrorMessage) {
        // Failures go only to the error log, with the whole error message object.
        LogUtils.e(DeviceSLKAdapter.getTag(), String.format("get gateway sub device list failed ! error = %s", new Object[] {msmartErrorMessage.toString()}));
    }
}
