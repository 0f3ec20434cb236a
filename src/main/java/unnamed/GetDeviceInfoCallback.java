/*
 * Handles the response to a device basic-info request in the step-driven configuration flow. On
 * success it records the device type as hex text and the subtype as a decimal string on the
 * helper's device, then posts step 6 with arg1 advanced by one. A failure with code 4610, the code
 * TransportAsyncTask builds for a TimeoutException, advances the same way. Any other failure is
 * reported as an error, and the flow does not advance from here.
 */
package unnamed;

import android.os.Bundle;
import android.os.Message;

import com.branoro.msmartsdk.access.common.transport.TransportCallback;
import com.branoro.msmartsdk.access.common.transport.TransportResponse;
import com.branoro.msmartsdk.access.local.response.GetA0InfoResult;
import com.branoro.msmartsdk.business.internal.config.DeviceConfiguredHelper;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.Util;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;

public final class GetDeviceInfoCallback extends TransportCallback<GetA0InfoResult> {

    final DeviceConfiguredHelper.StepHandler owner;

    public GetDeviceInfoCallback(DeviceConfiguredHelper.StepHandler owner) {
        this.owner = owner;
    }

    @Override
    public final void onResponseSuccess(TransportResponse<GetA0InfoResult> response) {
        byte deviceType = response.getResult().getDeviceType();
        // byteToHexString turns the single type byte into hex text.
        DeviceConfiguredHelper.getDevice(owner.helper).setDeviceType(Util.byteToHexString(deviceType));
        short deviceSubType = response.getResult().getDeviceSubType();
        // The short subtype goes through Util.shortToInt and becomes a decimal string through
        // concatenation with an empty string.
        DeviceConfiguredHelper.getDevice(owner.helper).setDeviceSubtype(Util.shortToInt(deviceSubType)+"");
        LogUtils.i("Get device basic info success,deviceType: " + DeviceConfiguredHelper.getDevice(owner.helper).getDeviceType() + "  subType: " + DeviceConfiguredHelper.getDevice(owner.helper).getDeviceSubtype());
        // Next step is 6, with arg1 one past the current step message's arg1, sent with no delay.
        Message message = owner.helper.getStepMessage(6, DeviceConfiguredHelper.getCurrentStepMessage(owner.helper).arg1 + 1, 0);
        DeviceConfiguredHelper.getHandler(owner.helper).sendMessageDelayed(message, 0);
    }

    @Override
    public final void onResponseFailure(int i, String s, Bundle bundle) {
        // a timeout moves on to the next step as if the request had succeeded
        if (i == 4610) {
            // Builds the same message as the success path, so a timeout and a success both lead to
            // the same next step.
            Message message = owner.helper.getStepMessage(6, DeviceConfiguredHelper.getCurrentStepMessage(owner.helper).arg1 + 1, 0);
            DeviceConfiguredHelper.getHandler(owner.helper).sendMessageDelayed(message, 0);
        }

        else {
            LogUtils.i("Get device basic info failed!");
            MSmartErrorMessage errMsg = new MSmartErrorMessage(i, s, bundle);
            DeviceConfiguredHelper.reportError(owner.helper, errMsg);
        }
    }
}
