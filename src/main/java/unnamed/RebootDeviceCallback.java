/*
 * Handles the reply to a device reboot command for an OTA update helper. Some failure codes
 * restart the reboot through beginReboot. Other failures, and a success reply whose result is
 * negative, go to the helper's error path, while a positive result completes the update with no
 * data.
 */
package unnamed;

import android.os.Bundle;

import com.branoro.msmartsdk.access.common.transport.TransportCallback;
import com.branoro.msmartsdk.access.common.transport.TransportResponse;
import com.branoro.msmartsdk.access.local.response.RebootResult;
import com.branoro.msmartsdk.business.internal.config.OTAUpdateHelper;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;

public final class RebootDeviceCallback extends TransportCallback<RebootResult> {
    final OTAUpdateHelper mHelper;
    /**
     * Widens the set of failure codes that restart the reboot; it is fixed for the life of this
     * callback.
     */
    final boolean retry;

    public RebootDeviceCallback(OTAUpdateHelper helper, boolean retry) {
        mHelper = helper;
        this.retry = retry;
    }

    @Override
    public final void onResponseFailure(int errorCode, String errorMessage, Bundle extras) {
        LogUtils.e(OTAUpdateHelper.getTag(), "rebootDevice onResponseFailure retry:" + retry + "errCode:" + errorCode + " errMessage:" + errorMessage);
        // Error 4608, or 4612 while retrying, starts the reboot again instead of failing
        if (retry && errorCode == 4612 || errorCode == 4608) {
            OTAUpdateHelper.beginReboot(mHelper);
        } else {
            // Reached for every other code, for example 4612 when retry is false.
            OTAUpdateHelper.onUpdateError(mHelper, new MSmartErrorMessage(errorCode, errorMessage, extras));
        }
    }

    @Override
    public final void onResponseSuccess(TransportResponse<RebootResult> response) {
        // A transport success can still carry a failed result, which is reported as error 5641
        // instead of completion.
        if (response.getResult().isSuccess()) {
            OTAUpdateHelper.onUpdateComplete(mHelper, (Bundle) null);
        } else {
            OTAUpdateHelper.onUpdateError(mHelper, new MSmartErrorMessage(5641));
        }
    }
}
