/*
 * Decides which LAN scan results count as the device being configured, with the rule chosen by the
 * helper's configure type. For type 6102 a result matches only when the helper holds a non-empty
 * SSID equal to the result's SSID, ignoring case. For type 6117 the rule depends on the result's
 * UDP version. Version 1 needs the same device type by SSID and a random code starting with the
 * first four characters of the helper's code. Version 2 needs the same device type and an
 * identical code. Any other type or version is rejected.
 */
package unnamed;

import android.text.TextUtils;

import com.branoro.msmartsdk.access.local.response.DeviceScanResult;
import com.branoro.msmartsdk.business.internal.config.DeviceMLCConfigHelper;
import com.branoro.msmartsdk.business.internal.config.task.FindLanDeviceTask;
import com.branoro.msmartsdk.common.utils.LogUtils;

public final class MlcDeviceFilter implements FindLanDeviceTask.DeviceFilter {

    final DeviceMLCConfigHelper helper;

    public MlcDeviceFilter(DeviceMLCConfigHelper helper) {
        this.helper = helper;
    }

    @Override
    public final boolean accept(DeviceScanResult scanResult) {
        boolean flag = false;
        if (DeviceMLCConfigHelper.getConfigureType(helper) == 6102) {
            // An empty expected SSID leaves flag false rather than matching results whose SSID is
            // also empty.
            if (!TextUtils.isEmpty(DeviceMLCConfigHelper.getDeviceSsid(helper)))
                flag = DeviceMLCConfigHelper.getDeviceSsid(helper).equalsIgnoreCase(scanResult.getDeviceSSID());
        }
        else if (DeviceMLCConfigHelper.getConfigureType(helper) == 6117) {
            switch (scanResult.getUdpVersion()) {
                case 1: {
                    LogUtils.d("findLanDevice two mRandomCodeStr:" + DeviceMLCConfigHelper.getRandomCodeStr(helper) + " getRandomCode:" + scanResult.getRandomCode() + " ssid:" + scanResult.getDeviceSSID());
                    // Example: a helper code of "1A2B3C4D" accepts a result whose random code
                    // starts with "1A2B".
                    if (DeviceMLCConfigHelper.isSameDeviceType(DeviceMLCConfigHelper.getDeviceSsid(helper), scanResult.getDeviceSSID()) && scanResult.getRandomCode().startsWith(DeviceMLCConfigHelper.getRandomCodeStr(helper).substring(0, 4)))
                        flag = true;
                    break;
                }

                case 2: {
                    LogUtils.d("findLanDevice third mRandomCodeStr:" + DeviceMLCConfigHelper.getRandomCodeStr(helper) + " getRandomCode:" + scanResult.getRandomCode() + " ssid:" + scanResult.getDeviceSSID());
                    // The helper's code is the receiver, and the full strings must be equal, case
                    // included.
                    if (DeviceMLCConfigHelper.isSameDeviceType(DeviceMLCConfigHelper.getDeviceSsid(helper), scanResult.getDeviceSSID()) && DeviceMLCConfigHelper.getRandomCodeStr(helper).equals(scanResult.getRandomCode()))
                        flag = true;
                    break;
                }

                default: {
                    LogUtils.w(DeviceMLCConfigHelper.getLogTag(), "should not be here!" + scanResult.getUdpVersion());
                    break;
                }
            }
        }
        return flag;
    }
}
