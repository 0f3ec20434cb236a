/*
 * Wraps a data callback for a gateway activation by serial number. It parses the raw HTTP response
 * into an ActiveGatewayB2B and passes on either a Bundle holding the appliance and house ids or an
 * error message. SDK errors go straight through unchanged.
 */
package unnamed;

import android.os.Bundle;

import com.branoro.msmartsdk.access.ActiveGatewayB2B;
import com.branoro.msmartsdk.access.JsonResolverB2B;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;

public final class ActiveGatewayCallback
        implements MSmartDataCallback {

    final MSmartDataCallback callback;

    public ActiveGatewayCallback(MSmartDataCallback dataCallback) {
        callback = dataCallback;
    }

    public final void onComplete(Object obj) {
        LogUtils.d((new StringBuilder("activeGatewayBySnB2B data:")).append(obj).toString());
        JsonResolverB2B jsonResolverb2b = new JsonResolverB2B(com.branoro.msmartsdk.access.ActiveGatewayB2B.class);
        try {
            // obj.toString() runs inside the try, so a null response or an unparsable body reaches
            // the callback as an error carrying the exception text instead of being thrown.
            ActiveGatewayB2B activegatewayb2b = (ActiveGatewayB2B) jsonResolverb2b.resolverHttpRespData(obj.toString());
            // Success needs both a success status from the resolver and a parsed object; otherwise
            // the resolver's own error code and message are passed on.
            if (jsonResolverb2b.isSuccess() && activegatewayb2b != null) {
                LogUtils.d((new StringBuilder("app:")).append(activegatewayb2b.getAppID()).append(" house:").append(activegatewayb2b.getHouseID()).toString());
                // The parameter is reused to hold the result Bundle, keyed applianceid and
                // houseid.
                obj = new Bundle();
                ((Bundle) (obj)).putString("applianceid", activegatewayb2b.getAppID());
                ((Bundle) (obj)).putString("houseid", activegatewayb2b.getHouseID());
                callback.onComplete(obj);
                return;
            }
            callback.onError(new MSmartErrorMessage(jsonResolverb2b.getErrorCode(), jsonResolverb2b.getErrorMsg(), null));
            return;
        } catch (Exception exception) {
            exception.printStackTrace();
            callback.onError(new MSmartErrorMessage(jsonResolverb2b.getErrorCode(), exception.toString(), null));
            return;
        }
    }

    public final void onError(MSmartErrorMessage msmarterrormessage) {
        LogUtils.d((new StringBuilder("activeGatewayBySnB2B errMsg:")).append(msmarterrormessage).toString());
        callback.onError(msmarterrormessage);
    }
}
