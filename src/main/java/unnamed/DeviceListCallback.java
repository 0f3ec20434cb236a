/*
 * Turns a device-list result into SLKDeviceBean objects for a GatewayVM list callback. onComplete
 * expects a List of Bundles, wraps each one in a bean in the same order and passes the new list
 * on. onError rewraps the SDK error's code and message into the library's Error type.
 */
package unnamed;

import android.os.Bundle;

import com.branoro.msmartsdk.b2blibs.common.Error;
import com.branoro.msmartsdk.b2blibs.slk.SLKDeviceBean;
import com.branoro.msmartsdk.b2blibs.viewmodel.GatewayVM;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;

import java.util.ArrayList;
import java.util.List;

public final class DeviceListCallback
        implements MSmartDataCallback {
    final GatewayVM gatewayVM;
    final GatewayVM.OnGetDeviceListCallBack callback;

    public DeviceListCallback(GatewayVM gatewayVM, GatewayVM.OnGetDeviceListCallBack callback) {
        this.gatewayVM = gatewayVM;
        this.callback = callback;
    }

    @Override
    public final void onComplete(Object data) {
        // The cast assumes data is a List. An element that is not a Bundle fails its cast inside
        // the loop, and an empty list gives the callback an empty bean list.
        List deviceBundles = (List) data;
        LogUtils.i(GatewayVM.getLogTag(),
                String.format("getDeviceListB2B  success! data = %s", deviceBundles.toString()));

        List deviceBeans = new ArrayList();
        for (Object obj : deviceBundles) {
            SLKDeviceBean slkDeviceBean = new SLKDeviceBean((Bundle) obj);
            deviceBeans.add(slkDeviceBean);
        }

        this.callback.onComplete(deviceBeans);
    }

    @Override
    public final void onError(MSmartErrorMessage errorMessage) {
        LogUtils.i(GatewayVM.getLogTag(), String.format("getDeviceListB2B  failed = %s", errorMessage));
        // Only the code and message are carried into the Error; nothing else from the SDK error is
        // passed on.
        this.callback.onError(new Error(errorMessage.getErrorCode(), errorMessage.getErrorMessage()));
    }
}
