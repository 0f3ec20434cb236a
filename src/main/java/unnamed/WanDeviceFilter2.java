/*
 * Filter for the WAN device search that accepts every random code and logs each one.
 */
package unnamed;

import com.branoro.msmartsdk.business.internal.config.DeviceMLCConfigHelper;
import com.branoro.msmartsdk.business.internal.config.task.FindWanDeviceTask;
import com.branoro.msmartsdk.common.utils.LogUtils;

public final class WanDeviceFilter2 implements FindWanDeviceTask.DeviceFilter {

    final DeviceMLCConfigHelper helper;

    public WanDeviceFilter2(DeviceMLCConfigHelper helper) {
        this.helper = helper;
    }

    @Override
    public final boolean accept(String randomCode) {
        LogUtils.i("Find device in by  random code accept!!!mRandomCodeStr:" + randomCode + " scanResult.mRandomCode:");
        // No comparison with the helper's random code is made, so every device reported by the WAN
        // search passes.
        return true;
    }
}
