/*
 * Runnable posted by DeviceScanCallbackAdapter that hands one scan result list to the adapter's
 * listener on the handler thread.
 */
package unnamed;

import java.util.List;

final class ScanListUpdateRunnable2 implements Runnable
{
	final DeviceScanCallbackAdapter adapter;
    final List devices;
    
    ScanListUpdateRunnable2(DeviceScanCallbackAdapter paramDeviceScanCallbackAdapter, List paramList)
    {
        super();
        this.adapter = paramDeviceScanCallbackAdapter;
        this.devices = paramList;
    }

    public final void run()
    {
        // Reads the listener through the adapter field and passes the list exactly as received.
        adapter.listener.onScanDeviceListUpdate(devices);
    }
}
