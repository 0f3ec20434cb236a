/*
 * Handles the response to writing a device id during the step-driven configuration flow. On
 * success the returned id is set on both the helper's device and its device channel, and step 4 is
 * posted with arg1 advanced by one. A 12-character id is first converted from hex to decimal. A
 * 4610 failure re-posts step 1 with the same arg1, and any other failure is reported as an error.
 */
package unnamed;

import android.os.Bundle;
import android.os.Message;

import com.branoro.msmartsdk.access.common.transport.TransportCallback;
import com.branoro.msmartsdk.access.common.transport.TransportResponse;
import com.branoro.msmartsdk.access.local.response.WriteDeviceIDResult;
import com.branoro.msmartsdk.business.internal.config.DeviceConfiguredHelper;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.Util;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;

public final class WriteDeviceIdCallback3 extends TransportCallback<WriteDeviceIDResult> {

    final DeviceConfiguredHelper.StepHandler owner;

    public WriteDeviceIdCallback3(DeviceConfiguredHelper.StepHandler owner) {
        this.owner = owner;
    }

    @Override
    public final void onResponseSuccess(TransportResponse<WriteDeviceIDResult> response) {
        String newDeviceId = response.getResult().getDeviceID();
        // Only a 12-character id goes through hexToDecString; an id of any other length is stored
        // as received.
        if (newDeviceId.length() == 12) {
            newDeviceId = Util.hexToDecString(newDeviceId);
        }
        DeviceConfiguredHelper.getDevice(owner.helper).setDeviceID(newDeviceId);
        // Setting the same id on the channel keeps the stored device and the open channel on one
        // id.
        DeviceConfiguredHelper.getDeviceChannel(owner.helper).setDeviceID(newDeviceId);
        // The log shows the raw id from the response next to the value actually stored.
        LogUtils.i("Write device id success: " + response.getResult().getDeviceID() + " => " + DeviceConfiguredHelper.getDevice(owner.helper).getDeviceID());
        Message message = owner.helper.getStepMessage(4, DeviceConfiguredHelper.getCurrentStepMessage(owner.helper).arg1 + 1, 5);
        DeviceConfiguredHelper.getHandler(owner.helper).sendMessageDelayed(message, 0);
    }

    @Override
    public final void onResponseFailure(int i, String s, Bundle bundle) {
        if (i==4610) {
            // Unlike GetDeviceInfoCallback, a timeout here does not advance: arg1 is kept
            // unchanged, and the flow returns to step 1.
            DeviceConfiguredHelper.getHandler(owner.helper).sendMessageDelayed(owner.helper.getStepMessage(1, DeviceConfiguredHelper.getCurrentStepMessage(owner.helper).arg1, 2), 0);
        }

        else {
            LogUtils.i("Write device id failed: " + s);
            MSmartErrorMessage msg = new MSmartErrorMessage(i, s, bundle);
            DeviceConfiguredHelper.reportError(owner.helper, msg);
        }
    }
}
