/*
 * Receives a device found on the LAN during the MLC configuration flow and finishes configuration
 * with it. The first LAN hit cancels and clears any pending WAN search task. A serial number not
 * yet in the helper's found set is recorded, turned into a Device built from the scan result, and
 * saved through addDeviceToDb. A nonzero error code is reported; otherwise finishConfig is called.
 * A LAN search error goes to onSearchTaskDone with true.
 */
package unnamed;

import com.branoro.msmartsdk.access.common.Utils;
import com.branoro.msmartsdk.access.entity.Device;
import com.branoro.msmartsdk.access.local.response.DeviceScanResult;
import com.branoro.msmartsdk.business.internal.config.DeviceMLCConfigHelper;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.Util;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;

public final class LanDeviceFoundCallback implements MSmartDataCallback<DeviceScanResult> {

    final DeviceMLCConfigHelper helper;

    public LanDeviceFoundCallback(DeviceMLCConfigHelper helper) {
        this.helper = helper;
    }

    @Override
    public final void onComplete(DeviceScanResult scanResult) {
        LogUtils.i("find device success by lan! : " + scanResult.toString());
        if (DeviceMLCConfigHelper.getWanTask(helper) != null) {
            DeviceMLCConfigHelper.getWanTask(helper).cancel();
            DeviceMLCConfigHelper.clearWanTask(helper);
        }

        // The found set is also checked by WanDeviceFoundCallback, so a device already handled by
        // either search is skipped.
        if (!DeviceMLCConfigHelper.getFoundDevices(helper).contains(scanResult.getDeviceSN())) {
            DeviceMLCConfigHelper.getFoundDevices(helper).add(scanResult.getDeviceSN());
            // The scan result is stored before the Device is built because the device name is read
            // back from the stored result.
            DeviceMLCConfigHelper.setScanResult(helper, scanResult);
            // The type is one byte rendered as hex, while the short subtype is first split into
            // bytes and then rendered as hex.
            DeviceMLCConfigHelper.setDevice(helper, new Device(scanResult.getDeviceSN(),
                scanResult.getDeviceID(),
                Utils.getDeviceName(DeviceMLCConfigHelper.getScanResult(helper)),
                scanResult.getDeviceSSID(),
                Util.byteToHexString(scanResult.getDeviceType()),
                Util.bytesToHexString(Util.shortToByte(scanResult.getDeviceSubType())),
                scanResult.getProtocolVersion()));
            MSmartErrorMessage erroMsg= DeviceMLCConfigHelper.addDeviceToDb(helper);
            // A null error message and an error code of 0 both count as success.
            if(erroMsg != null && erroMsg.getErrorCode() != 0){
                DeviceMLCConfigHelper.reportError(helper, erroMsg);
            }else{
                DeviceMLCConfigHelper.getDevice(helper);
                DeviceMLCConfigHelper.finishConfig(helper);
            }

        }
    }

    @Override
    public final void onError(MSmartErrorMessage errorMessage) {
        LogUtils.e("Find device in lan failed");
        // Passes true, where WanDeviceFoundCallback passes false for its own search error.
        DeviceMLCConfigHelper.onSearchTaskDone(helper, true, errorMessage);
    }
}
