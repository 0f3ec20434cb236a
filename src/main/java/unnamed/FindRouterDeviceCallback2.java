/*
 * Receives the result of looking up a device on the router for an OTA update helper. On success it
 * stores the scan result, fills the helper's Device with serial, id, type and subtype, and posts
 * handler message 4 to move on. On error it logs the message and forwards it to the helper's error
 * path.
 */
package unnamed;

import com.branoro.msmartsdk.access.entity.Device;
import com.branoro.msmartsdk.access.local.response.DeviceScanResult;
import com.branoro.msmartsdk.business.internal.config.OTAUpdateHelper;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.Util;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;

public final class FindRouterDeviceCallback2 implements MSmartDataCallback {
    final OTAUpdateHelper mHelper;

    public FindRouterDeviceCallback2(OTAUpdateHelper helper) {
        mHelper = helper;
    }

    @Override
    public final void onComplete(Object data) {
        // Expects the data to be a DeviceScanResult; any other type throws ClassCastException at
        // this cast.
        DeviceScanResult scanResult = ((DeviceScanResult)data);
        LogUtils.i(OTAUpdateHelper.getTag(), "Find device in router success!");
        OTAUpdateHelper.setScanResult(mHelper, scanResult);
        // Reuses an existing Device so that fields set earlier are kept, and creates one only when
        // none is present.
        if (OTAUpdateHelper.getDevice(mHelper) == null) {
            OTAUpdateHelper.setDevice(mHelper, new Device());
        }
        OTAUpdateHelper.getDevice(mHelper).setDeviceSN(scanResult.getDeviceSN());
        OTAUpdateHelper.getDevice(mHelper).setDeviceID(scanResult.getDeviceID());
        // Type and subtype are stored as hex text; the subtype short is first turned into bytes
        // and then into a hex string.
        OTAUpdateHelper.getDevice(mHelper).setDeviceType(Util.byteToHexString(scanResult.getDeviceType()));
        OTAUpdateHelper.getDevice(mHelper).setDeviceSubtype(Util.bytesToHexString(Util.shortToByte(scanResult.getDeviceSubType())));
        OTAUpdateHelper.getHandler(mHelper).sendEmptyMessage(4);
    }

    @Override
    public final void onError(MSmartErrorMessage message) {
        LogUtils.i(OTAUpdateHelper.getTag(), "Find device in router error, errMsg:" + message);
        OTAUpdateHelper.onUpdateError(mHelper, message);
    }
}
