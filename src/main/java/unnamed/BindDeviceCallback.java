/*
 * Turns a raw bind-device response into a result for the wrapped data callback. onComplete parses
 * the response text with a JSON resolver into a BindDevice and passes on a Bundle whose "devId"
 * key holds the device id. Every failure path, including errors from upstream, ends in the wrapped
 * callback's onError.
 */
package unnamed;

import android.os.Bundle;

import com.branoro.msmartsdk.access.BindDevice;
import com.branoro.msmartsdk.access.JsonResolverB2B;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;

public final class BindDeviceCallback implements MSmartDataCallback {
    final MSmartDataCallback callback;

    public BindDeviceCallback(MSmartDataCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onComplete(Object data) {
        LogUtils.d("bindDevice data:" + data);
        JsonResolverB2B<BindDevice> jsonResolverB2B = new JsonResolverB2B<>(BindDevice.class);
        try {
            // Both the resolver's success flag and the parsed object are checked. A response that
            // parses but reports failure therefore still goes to onError, with the resolver's code
            // and message.
            BindDevice bindDevice = (BindDevice) jsonResolverB2B.resolverHttpRespData(data.toString());
            if (jsonResolverB2B.isSuccess() && bindDevice != null) {
                LogUtils.d("devId" + bindDevice.devId);
                Bundle bundle = new Bundle();
                bundle.putString("devId", bindDevice.devId);
                callback.onComplete(bundle);
            } else {
                callback.onError(new MSmartErrorMessage(jsonResolverB2B.getErrorCode(), jsonResolverB2B.getErrorMsg(), null));
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            callback.onError(new MSmartErrorMessage(jsonResolverB2B.getErrorCode(), exception.getMessage(), null));
        }
    }

    @Override
    public final void onError(MSmartErrorMessage errorMessage) {
        LogUtils.d("activeGatewayBySnB2B errMsg:" + errorMessage);
        callback.onError(errorMessage);
    }
}
