/*
 * Wraps a data callback for activating a device by serial number. The raw reply is parsed with
 * JsonResolverB2B into an ActiveGatewayB2B. Success reaches the wrapped callback as a Bundle
 * holding the appliance id, and every failure path reaches it as an MSmartErrorMessage.
 */
package unnamed;

import android.os.Bundle;

import com.branoro.msmartsdk.access.ActiveGatewayB2B;
import com.branoro.msmartsdk.access.JsonResolverB2B;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;

public final class ActivateDeviceBySnCallback implements MSmartDataCallback {
    final MSmartDataCallback callback;
    
    public ActivateDeviceBySnCallback(MSmartDataCallback callback) {
        // The wrapped callback is called without a null check on every path, so it must not be
        // null.
        this.callback = callback;
    }
    
    @Override
    public void onComplete(Object object) {
        Bundle bundle;
        LogUtils.d("activeDeviceBySnB2B data:" + object);
        JsonResolverB2B resolver = new JsonResolverB2B<ActiveGatewayB2B>(ActiveGatewayB2B.class);
        try {
            // A null reply throws here inside the try, so it ends in the catch and not as a crash.
            ActiveGatewayB2B gateway = (ActiveGatewayB2B) resolver.resolverHttpRespData(object.toString());
            if (resolver.isSuccess() && gateway != null) {
                // The house id is only logged; the Bundle below carries just the appliance id.
                LogUtils.d("app:" + gateway.getAppID() + " house:" + gateway.getHouseID());
                bundle = new Bundle();
                bundle.putString("applianceid", gateway.getAppID());
                this.callback.onComplete(bundle);
                return;
            }
            // Success with a null gateway also lands here, carrying the resolver's own error code
            // and message.
            this.callback.onError(new MSmartErrorMessage(resolver.getErrorCode(), resolver.getErrorMsg(), null));
            return;
        }
        catch (Exception exception) {
            exception.printStackTrace();
            // The error keeps the resolver's error code but replaces the message with the
            // exception text.
            this.callback.onError(new MSmartErrorMessage(resolver.getErrorCode(), exception.toString(), null));
            return;
        }
    }
    
    @Override
    public void onError(MSmartErrorMessage msmartErrorMessage) {
        LogUtils.d("activeDeviceBySnB2B errMsg:" + msmartErrorMessage);
        this.callback.onError(msmartErrorMessage);
    }
}
