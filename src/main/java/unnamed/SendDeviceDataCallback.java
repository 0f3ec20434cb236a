/*
 * Receives the device's reply bytes after data is sent to one device and passes them to an
 * optional listener. Each event is logged with the device id. Errors are converted with
 * ErrorCode.createError.
 */
package unnamed;

import com.branoro.msmartsdk.b2blibs.common.ErrorCode;
import com.branoro.msmartsdk.b2blibs.common.Util;
import com.branoro.msmartsdk.b2blibs.slk.DeviceSLKAdapter;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;

/**
 * The type parameter fixes the payload as byte[], so no cast is needed in onComplete.
 */
public final class SendDeviceDataCallback implements MSmartDataCallback<byte[]> {
    final DeviceSLKAdapter adapter;
    final String deviceId;
    final DeviceSLKAdapter.OnDataReceiveListener listener;
    
    public SendDeviceDataCallback(DeviceSLKAdapter adapter, String string, DeviceSLKAdapter.OnDataReceiveListener odrl) {
        this.adapter = adapter;
        this.deviceId = string;
        this.listener = odrl;
    }
    
    @Override
    public void onComplete(byte[] bytearray) {
        // The bytes are logged as space-separated hex. String.valueOf turns a missing listener
        // into the text "null", so the log also shows whether anyone will receive the data.
        LogUtils.d(DeviceSLKAdapter.getTag(), String.format("receive data : deviceId = %s | data = %s | listener = %s", new Object[] {
            this.deviceId, 
            Util.bytesToSpaceHexString(bytearray), 
            String.valueOf(this.listener)}));
        // The same array is handed on without copying.
        if (this.listener != null) this.listener.onComplete(bytearray);
    }
    
    @Override
    public void onError(MSmartErrorMessage msmartErrorMessage) {
        // Failures are logged at error level with the device id, the code, the message and the
        // listener.
        LogUtils.e(DeviceSLKAdapter.getTag(), String.format("send device data failed: deviceId = %s | errorCode = %s | errorMessage = %s | listener = %s", new Object[] {
            this.deviceId, 
            msmartErrorMessage.getErrorCode(), 
            msmartErrorMessage.getErrorMessage(), 
            String.valueOf(this.listener)
        }));
        if (this.listener != null) this.listener.onError(ErrorCode.createError(msmartErrorMessage));
    }
}
