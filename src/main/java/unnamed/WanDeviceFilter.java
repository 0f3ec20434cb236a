/*
 * Filter for the WAN device lookup that logs each candidate string it is offered and accepts it
 * whatever its content, including an empty string.
 */
package unnamed;

import com.branoro.msmartsdk.business.internal.config.DeviceApConfigHelper;
import com.branoro.msmartsdk.business.internal.config.task.FindWanDeviceTask;
import com.branoro.msmartsdk.common.utils.LogUtils;

/**
 * Wan device filter.
 */
public final class WanDeviceFilter implements FindWanDeviceTask.DeviceFilter {

    final DeviceApConfigHelper.ConfigStepCallback helper;

    public WanDeviceFilter(final DeviceApConfigHelper.ConfigStepCallback paramStepCallback) {
        helper = paramStepCallback;
    }

    @Override
    public final boolean accept(String s) {
        // Every wan device is accepted.
        LogUtils.i(DeviceApConfigHelper.getTag(), "find wan device accept :" + s);
        return true;
    }
}
