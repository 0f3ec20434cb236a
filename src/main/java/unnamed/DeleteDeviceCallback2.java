/*
 * Wraps a caller's callback for a delete-by-serial request and turns the raw HTTP reply into
 * success or error. onComplete parses the reply text with JsonResolverB2B and forwards either
 * onComplete(null) or an error carrying the resolver's code and message. Transport errors arriving
 * in onError are logged and passed through unchanged.
 */
package unnamed;

import com.branoro.msmartsdk.access.JsonResolverB2B;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;

public final class DeleteDeviceCallback2 implements MSmartDataCallback {
    
    final MSmartDataCallback callback;

    public DeleteDeviceCallback2(MSmartDataCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onComplete(Object data) {

        LogUtils.d("deleteDeviceBySnB2B data:" + data);

        JsonResolverB2B<Void> resolver = new JsonResolverB2B<Void>(Void.class);
        try {
            // String.valueOf turns a null reply into the text "null" instead of throwing at this
            // point.
            resolver.resolverHttpRespData(String.valueOf(data));
        } catch (Exception e) {
            e.printStackTrace();
            // The code is whatever the resolver held when parsing failed, and the return keeps a
            // second callback from firing.
            callback.onError(new MSmartErrorMessage(resolver.getErrorCode(), e.toString(), null));
            return;
        }
        if (resolver.isSuccess()) {
            // Success carries no payload to the caller.
            callback.onComplete(null);
        } else {
            callback.onError(new MSmartErrorMessage(resolver.getErrorCode(), resolver.getErrorMsg(), null));
        }

    }

    @Override
    public void onError(MSmartErrorMessage errMsg) {
        LogUtils.d("deleteDeviceBySnB2B errMsg:" + errMsg);
        callback.onError(errMsg);
    }
}
