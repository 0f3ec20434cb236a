/*
 * Reports the result of connecting to the device's access point during an OTA update. Success
 * posts message 3 to the helper's handler; failure is passed to onUpdateError.
 */
package unnamed;

import com.branoro.msmartsdk.business.internal.config.OTAUpdateHelper;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.openapi.common.MSmartCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;

public final class OtaApConnectCallback implements MSmartCallback {

    final OTAUpdateHelper helper;

    public OtaApConnectCallback(OTAUpdateHelper helper) {
        this.helper = helper;
    }

    @Override
    public final void onComplete() {
        LogUtils.i(OTAUpdateHelper.getTag(), "Connect ap success");
        // OtaWifiScanCallback's error path sends this same message 3, so both cases reach the same
        // handler branch.
        OTAUpdateHelper.getHandler(helper).sendEmptyMessage(3);
    }

    @Override
    public final void onError(MSmartErrorMessage errorMessage) {
        LogUtils.i(OTAUpdateHelper.getTag(), "Connect ap failed");
        OTAUpdateHelper.onUpdateError(helper, errorMessage);
    }
}
