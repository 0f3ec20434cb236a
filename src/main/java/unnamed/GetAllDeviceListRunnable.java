/*
 * Defers a request for the full device list. When run, it gets the proxy's delegate and asks it
 * for all devices, passing the callback through unchanged so results go straight to the caller.
 */
package unnamed;

import com.branoro.msmartsdk.business.MSmartFamilyDeviceManagerProxy;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;

public final class GetAllDeviceListRunnable
        implements Runnable {
    final MSmartFamilyDeviceManagerProxy deviceManagerProxy;
    final MSmartDataCallback callback;

    public GetAllDeviceListRunnable(
            MSmartFamilyDeviceManagerProxy deviceManagerProxy,
            MSmartDataCallback callback) {
        this.deviceManagerProxy = deviceManagerProxy;
        this.callback = callback;
    }

    @Override
    public final void run() {
        MSmartFamilyDeviceManagerProxy.getDelegate(this.deviceManagerProxy).getAllDeviceList(this.callback);
    }
}
