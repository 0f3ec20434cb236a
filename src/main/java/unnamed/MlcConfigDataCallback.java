/*
 * Receives the result of the MLC configuration send. On success it starts both the LAN and WAN
 * device searches; on error it reports the error through the helper.
 */
package unnamed;

import com.branoro.msmartsdk.business.internal.config.DeviceMLCConfigHelper;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;

public final class MlcConfigDataCallback implements MSmartDataCallback<Void> {

    final DeviceMLCConfigHelper helper;

    public MlcConfigDataCallback(DeviceMLCConfigHelper helper) {
        this.helper = helper;
    }

    @Override
    public final void onComplete(Void result) {
        LogUtils.i(DeviceMLCConfigHelper.getLogTag(), "onComplete");
        // Both searches run at once; whichever found-callback fires first cancels and clears the
        // other search's task.
        DeviceMLCConfigHelper.startLanSearch(helper);
        DeviceMLCConfigHelper.startWanSearch(helper);
    }

    @Override
    public final void onError(MSmartErrorMessage errorMessage) {
        LogUtils.i(DeviceMLCConfigHelper.getLogTag(), "onError " + errorMessage.getErrorCode());
        DeviceMLCConfigHelper.reportError(helper, errorMessage);
    }
}
