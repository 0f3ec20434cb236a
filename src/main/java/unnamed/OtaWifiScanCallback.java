/*
 * Forwards the outcome of the Wi-Fi scan for the OTA target to the helper's handler. A found
 * network is sent as message 2 with the ScanResult in obj. An error sends message 3, the same
 * message sent after a successful access point connection.
 */
package unnamed;

import android.net.wifi.ScanResult;
import android.os.Message;

import com.branoro.msmartsdk.business.internal.config.OTAUpdateHelper;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;

public final class OtaWifiScanCallback implements MSmartDataCallback<ScanResult> {

    final OTAUpdateHelper helper;

    public OtaWifiScanCallback(OTAUpdateHelper helper) {
        this.helper = helper;
    }

    @Override
    public final void onComplete(ScanResult scanResult) {
        LogUtils.d(OTAUpdateHelper.getTag(), "onComplete :" + scanResult);
        // obtainMessage takes a message from the shared pool with this handler already set as its
        // target.
        Message message = OTAUpdateHelper.getHandler(helper).obtainMessage();
        message.what = 2;
        message.obj = scanResult;
        OTAUpdateHelper.getHandler(helper).sendMessage(message);
    }

    @Override
    public final void onError(MSmartErrorMessage errorMessage) {
        LogUtils.d(OTAUpdateHelper.getTag(), "onError :" + errorMessage.getErrorMessage());
        OTAUpdateHelper.getHandler(helper).sendEmptyMessage(3);
    }
}
