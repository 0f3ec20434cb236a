package unnamed;

import com.branoro.msmartsdk.business.MSmartFamilyDeviceManagerProxy;

/**
 * Wraps startScanLanDevice so it runs on whatever thread executes this Runnable.
 */
public final class StartScanLanDeviceRunnable
        implements Runnable {
    final MSmartFamilyDeviceManagerProxy deviceManagerProxy;

    public StartScanLanDeviceRunnable(
            MSmartFamilyDeviceManagerProxy deviceManagerProxy) {
        this.deviceManagerProxy = deviceManagerProxy;
    }

    @Override
    public final void run() {
        MSmartFamilyDeviceManagerProxy.getDelegate(this.deviceManagerProxy).startScanLanDevice();
    }
}
