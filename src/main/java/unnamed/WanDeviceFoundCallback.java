/*
 * Handles a device reported by the WAN search in the MLC configuration flow. The first report
 * cancels and clears any pending LAN task. It then parses a string of the form serial#info into a
 * Device, skipping serials already in the found set shared with the LAN callback. The device is
 * saved through addDeviceToDb; a nonzero error code is reported, otherwise finishConfig is called.
 * A WAN search error goes to onSearchTaskDone with false.
 */
package unnamed;

import com.branoro.msmartsdk.access.common.Utils;
import com.branoro.msmartsdk.access.entity.Device;
import com.branoro.msmartsdk.business.internal.config.DeviceMLCConfigHelper;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.Util;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;

public final class WanDeviceFoundCallback implements MSmartDataCallback<String> {

    final DeviceMLCConfigHelper helper;

    public WanDeviceFoundCallback(DeviceMLCConfigHelper helper) {
        this.helper = helper;
    }

    @Override
    public final void onComplete(String data) {

        LogUtils.i(DeviceMLCConfigHelper.getLogTag(), "find device success by wan :" + data);
        if (DeviceMLCConfigHelper.getLanTask(helper) != null) {
            DeviceMLCConfigHelper.getLanTask(helper).cancel();
            DeviceMLCConfigHelper.clearLanTask(helper);
        }

        // Strings without a "#" are only logged, and no device is created.
        if (!(data.indexOf("#") != -1))
            LogUtils.e(DeviceMLCConfigHelper.getLogTag(), "sn data no contians [#] " + data);
        else {
            String[] fields = data.split("#");
            String deviceSN = fields[0];
            // Guards the substrings below: info needs at least 18 characters to read index 16 to
            // 18, and the serial needs at least 8 for the slice ending four before its end.
            if (fields.length < 2 || fields[1].length() < 18 || deviceSN.length() < 8)
                LogUtils.e(DeviceMLCConfigHelper.getLogTag(), "sn data is malformed " + data);
            else if (!DeviceMLCConfigHelper.getFoundDevices(helper).contains(deviceSN)) {
                DeviceMLCConfigHelper.getFoundDevices(helper).add(deviceSN);
                String deviceSubInfo = fields[1];
                // Example: info "000000000000AC00B1" gives type "0xAC" from characters 12 and 13,
                // and subtype "B1" from characters 16 and 17.
                String deviceType = "0x" + deviceSubInfo.substring(12, 14);
                String deviceSubType = deviceSubInfo.substring(16, 18);
                // Takes the four characters ending four before the end; for the serial
                // "ABCDEFGHIJKL" this yields "EFGH".
                String sn_last_4 = deviceSN.substring(deviceSN.length() - 8, deviceSN.length() - 4);
                // The SSID joins a fixed prefix, the two type digits without "0x" and those four
                // serial characters. The device id is then derived from this SSID together with
                // the serial.
                String ssidName = "midea_" + deviceSubInfo.substring(12, 14) + "_" + sn_last_4;
                DeviceMLCConfigHelper.setDevice(helper, new Device(deviceSN, Util.getDeviceId(ssidName, deviceSN), Utils.getDeviceName(deviceType, deviceSN), ssidName, deviceType, deviceSubType, ""));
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
    }

    @Override
    public final void onError(MSmartErrorMessage errorMessage) {
        LogUtils.e(DeviceMLCConfigHelper.getLogTag(), "find wan device failed !: " + errorMessage.toString());
        DeviceMLCConfigHelper.onSearchTaskDone(helper, false, errorMessage);
    }
}
