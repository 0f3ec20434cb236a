/*
 * Handles the result of locating the device while the phone is on its access point. A successful
 * scan result is stored on the helper, and its name, serial, ID, type and subtype are copied onto
 * the helper's device. Its UDP version becomes the retry level. The retry level then picks which
 * inner helper callback becomes the owner's delegate and which main step is set, and step 5 is
 * queued. A failure reruns the step while arg2 of the current message is positive, and otherwise
 * reports the error.
 */
package unnamed;

import android.os.Message;

import com.branoro.msmartsdk.access.common.Utils;
import com.branoro.msmartsdk.access.local.response.DeviceScanResult;
import com.branoro.msmartsdk.business.internal.config.DeviceApConfigHelper;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.Util;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;

/**
 * Callback for finding the device in ap mode.
 *
 */
public final class ApDeviceFindCallback implements MSmartDataCallback<DeviceScanResult> {
    private final DeviceApConfigHelper.MainMessageCallback owner;

    public ApDeviceFindCallback(DeviceApConfigHelper.MainMessageCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onComplete(DeviceScanResult result) {
        LogUtils.i("Find device in ap success!");
        DeviceApConfigHelper.setDeviceScanResult(owner.helper, result);
        DeviceApConfigHelper.getDevice(owner.helper).setDeviceName(Utils.getDeviceName(result));
        DeviceApConfigHelper.getDevice(owner.helper).setDeviceSN(result.getDeviceSN());
        DeviceApConfigHelper.getDevice(owner.helper).setDeviceID(result.getDeviceID());
        // The type is a single byte rendered as hex. The short subtype is first split into bytes
        // by Util.shortToByte and then rendered as hex, so both are stored as strings.
        DeviceApConfigHelper.getDevice(owner.helper).setDeviceType(Util.byteToHexString(result.getDeviceType()));
        DeviceApConfigHelper.getDevice(owner.helper).setDeviceSubtype(Util.bytesToHexString(Util.shortToByte(result.getDeviceSubType())));
        // The scan result's UDP version is stored as the retry level, which the branch below reads
        // back.
        DeviceApConfigHelper.setRetryLevel(owner.helper, result.getUdpVersion());

        // Only level 2 uses ConfigStepCallback and main step 11. Levels 0, 1 and every other value
        // use RetryStepCallback and main step 12. Every path queues step 5 with arg1 plus one and
        // 2 retries.
        if (0 == DeviceApConfigHelper.getRetryLevel(owner.helper) || 1 == DeviceApConfigHelper.getRetryLevel(owner.helper)) {
            owner.setDelegate(owner.helper.new RetryStepCallback());
            Message msg = DeviceApConfigHelper.getCurrentStepMessage(owner.helper);
            DeviceApConfigHelper.getHandler(owner.helper).sendMessageDelayed(owner.helper.getStepMessage(5, msg.arg1 + 1, 2), 0);
            DeviceApConfigHelper.setMainStep(owner.helper, 12);
        } else if (2 == DeviceApConfigHelper.getRetryLevel(owner.helper)) {
            owner.setDelegate(owner.helper.new ConfigStepCallback());
            Message msg = DeviceApConfigHelper.getCurrentStepMessage(owner.helper);
            DeviceApConfigHelper.getHandler(owner.helper).sendMessageDelayed(owner.helper.getStepMessage(5, msg.arg1 + 1, 2), 0);
            DeviceApConfigHelper.setMainStep(owner.helper, 11);
        } else {
            owner.setDelegate(owner.helper.new RetryStepCallback());
            Message msg = DeviceApConfigHelper.getCurrentStepMessage(owner.helper);
            DeviceApConfigHelper.getHandler(owner.helper).sendMessageDelayed(owner.helper.getStepMessage(5, msg.arg1 + 1, 2), 0);
            DeviceApConfigHelper.setMainStep(owner.helper, 12);
        }
    }

    @Override
    public void onError(MSmartErrorMessage error) {
        // A failed scan retries while arg2 of the current step message is above zero. Once arg2 is
        // at zero, the error goes to notifyError unchanged with false, unlike ApConnectCallback,
        // which attaches the SSID and passes true.
        Message msg = DeviceApConfigHelper.getCurrentStepMessage(owner.helper);
        int retry = msg.arg2;
        if (retry > 0) {
            LogUtils.i("Find device in ap failed, retry :" + retry);
            DeviceApConfigHelper.retryStep(owner.helper);
        } else {
            LogUtils.i("Find device in ap failed");
            DeviceApConfigHelper.notifyError(owner.helper, error, false);
        }
    }
}
