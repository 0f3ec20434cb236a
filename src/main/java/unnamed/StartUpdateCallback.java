/*
 * Handles the reply to the start-update command for an OTA update helper. A transport failure is
 * logged and passed on as an error built from its code, text and extras. A success reply is judged
 * by its status: SUCCESS either reboots the device, when the update is forced, or completes the
 * update. Every other status is turned into an error code and sent to the helper's error path.
 */
package unnamed;

import android.os.Bundle;

import com.branoro.msmartsdk.access.common.transport.TransportCallback;
import com.branoro.msmartsdk.access.common.transport.TransportResponse;
import com.branoro.msmartsdk.access.local.response.OTAUpdateResult;
import com.branoro.msmartsdk.business.internal.config.OTAUpdateHelper;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;

public final class StartUpdateCallback extends TransportCallback<OTAUpdateResult> {
    final OTAUpdateHelper mHelper;

    public StartUpdateCallback(OTAUpdateHelper helper) {
        mHelper = helper;
    }

    @Override
    public final void onResponseFailure(int errorCode, String errorMessage, Bundle extras) {
        LogUtils.d(OTAUpdateHelper.getTag(), "startUpdate onResponseFailure errCode:" + errorCode + " errMessage:" + errorMessage);
        OTAUpdateHelper.onUpdateError(mHelper, new MSmartErrorMessage(errorCode, errorMessage, extras));
    }

    @Override
    public final void onResponseSuccess(TransportResponse<OTAUpdateResult> response) {
        // Casts the status to int for this log line only.
        LogUtils.d(OTAUpdateHelper.getTag(), "startUpdate getResult:" + (int) response.getResult().getStatus());
        // Stays null unless a listed failure status sets it, and is passed to onUpdateError
        // unchanged.
        MSmartErrorMessage message = null;
        if (OTAUpdateResult.SUCCESS == response.getResult().getStatus()) {
            // For a forced update, completion is not reported here; rebootDevice is called with
            // true instead.
            if (OTAUpdateHelper.isForceUpdate(mHelper)) {
                OTAUpdateHelper.rebootDevice(mHelper, true);
            } else {
                OTAUpdateHelper.onUpdateComplete(mHelper, (Bundle) null);
            }
        } else {
            // Each failure status maps to its own error code; an unlisted status reports null
            if (OTAUpdateResult.UNKOWN_MESSAGE == response.getResult().getStatus()) {
                // The codes rise from 5632 to 5640 in the order the statuses are checked; for
                // example, NOT_FIND_FILE gives 5633 and IMAGE_HDR_ERROR gives 5640.
                message = new MSmartErrorMessage(5632);
            } else if (OTAUpdateResult.NOT_FIND_FILE == response.getResult().getStatus()) {
                message = new MSmartErrorMessage(5633);
            } else if (OTAUpdateResult.DOWNLOAD_ERROR == response.getResult().getStatus()) {
                message = new MSmartErrorMessage(5634);
            } else if (OTAUpdateResult.FILE_CHECKSUM_ERROR == response.getResult().getStatus()) {
                message = new MSmartErrorMessage(5635);
            } else if (OTAUpdateResult.TFTP_TIMEOUI == response.getResult().getStatus()) {
                message = new MSmartErrorMessage(5636);
            } else if (OTAUpdateResult.BAD_FILE_NAME == response.getResult().getStatus()) {
                message = new MSmartErrorMessage(5637);
            } else if (OTAUpdateResult.NONSUPPORT_PROTOCOL == response.getResult().getStatus()) {
                message = new MSmartErrorMessage(5638);
            } else if (OTAUpdateResult.INVALID_PARTITION == response.getResult().getStatus()) {
                message = new MSmartErrorMessage(5639);
            } else if (OTAUpdateResult.IMAGE_HDR_ERROR == response.getResult().getStatus()) {
                message = new MSmartErrorMessage(5640);
            }

            // Runs once for every non-SUCCESS status, whether or not a code was matched.
            OTAUpdateHelper.onUpdateError(mHelper, message);
        }
    }
}
