/*
 * Handles the reply to a device version query for an OTA update helper. A failure is logged and
 * passed to the helper as an MSmartErrorMessage built from the code, text and extras. A success
 * copies the result's fields into a Bundle and hands it to the helper's completion path.
 */
package unnamed;

import android.os.Bundle;

import com.branoro.msmartsdk.access.common.transport.TransportCallback;
import com.branoro.msmartsdk.access.common.transport.TransportResponse;
import com.branoro.msmartsdk.access.local.response.DeviceVersionResult;
import com.branoro.msmartsdk.business.internal.config.OTAUpdateHelper;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;

public final class DeviceVersionCallback extends TransportCallback<DeviceVersionResult> {
    final OTAUpdateHelper mHelper;

    public DeviceVersionCallback(OTAUpdateHelper helper) {
        mHelper = helper;
    }

    @Override
    public final void onResponseFailure(int errorCode, String errorMessage, Bundle extras) {
        LogUtils.d(OTAUpdateHelper.getTag(), "getDeviceVer onResponseFailure errCode:" + errorCode + " errMessage:" + errorMessage);
        OTAUpdateHelper.onUpdateError(mHelper, new MSmartErrorMessage(errorCode, errorMessage, extras));
    }

    @Override
    public final void onResponseSuccess(TransportResponse<DeviceVersionResult> response) {
        DeviceVersionResult result = response.getResult();
        LogUtils.d(OTAUpdateHelper.getTag(), "getDeviceVer getResult" + result.toString());
        // The keys function_code, version, week and year hold single bytes and hardware holds a
        // short, so readers must use getByte and getShort to read them back.
        Bundle bundle = new Bundle();
        bundle.putByte("function_code", result.getFunctionCode());
        bundle.putByte("version", result.getVersion());
        bundle.putByte("week", result.getWeek());
        bundle.putByte("year", result.getYear());
        bundle.putShort("hardware", result.getHardwareAndProtocol());
        OTAUpdateHelper.onUpdateComplete(mHelper, bundle);
    }
}
