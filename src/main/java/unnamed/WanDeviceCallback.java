/*
 * Parses the string returned by a WAN device lookup into a Device and reports it through
 * DeviceApConfigHelper.onFindDeviceResult with the third argument false. The string must hold a
 * serial number and an info field separated by '#'. Without '#', the lookup is reported as failed
 * with error 5891.
 */
package unnamed;

import com.branoro.msmartsdk.access.common.Utils;
import com.branoro.msmartsdk.access.entity.Device;
import com.branoro.msmartsdk.business.internal.config.DeviceApConfigHelper;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.Util;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;

/**
 * Wan device callback.
 */
public final class WanDeviceCallback implements MSmartDataCallback {
    final DeviceApConfigHelper.ConfigStepCallback helper;

    public WanDeviceCallback(final DeviceApConfigHelper.ConfigStepCallback paramStepCallback) {
        helper = paramStepCallback;
    }

    @Override
    public final void onComplete(Object result) {
        String s = (String) result;
        LogUtils.i(DeviceApConfigHelper.getTag(), "find wan device success :" + s);
        if (s.indexOf("#") != -1) {
            // Only the first two '#'-separated parts are used; any further parts are ignored. A
            // string ending in its only '#' leaves no index 1 and throws.
            String sn = s.split("#")[0];
            String info = s.split("#")[1];
            // The type is "0x" plus the characters at info indexes 12 and 13. The subtype is the
            // characters at 16 and 17, kept without a prefix. An info field shorter than 18
            // characters throws StringIndexOutOfBoundsException.
            String type = "0x" + info.substring(12, 14);
            String subType = info.substring(16, 18);
            // Takes the four serial characters that end four before the end. For a 20-character
            // serial, that is indexes 12 to 15. A serial shorter than eight characters throws.
            String uniqueId = sn.substring(sn.length() - 8, sn.length() - 4);
            String vc = "midea_" + info.substring(12, 14) + "_" + uniqueId;
            Device device = new Device();
            device.setDeviceName(Utils.getDeviceName(type, sn));
            device.setDeviceSN(sn);
            device.setDeviceType(type);
            device.setDeviceSubtype(subType);
            device.setDeviceID(Util.getDeviceId(vc, sn));
            DeviceApConfigHelper.onFindDeviceResult(helper.outer, true, false, device, null);
        } else {
            LogUtils.e(DeviceApConfigHelper.getTag(), "sn data no contians [#] " + s);
            DeviceApConfigHelper.onFindDeviceResult(helper.outer, false, false, null,
                    new MSmartErrorMessage(5891, "sn data no contians [#] " + s, null));
        }
    }

    @Override
    public final void onError(MSmartErrorMessage error) {
        LogUtils.e(DeviceApConfigHelper.getTag(), "find wan device failed !: " + error.toString());
        DeviceApConfigHelper.onFindDeviceResult(helper.outer, false, false, null, error);
    }
}
