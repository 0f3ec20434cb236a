/*
 * Second stage of a gateway login. Once the first step succeeds, onComplete reads the stored user
 * id, session id and access token and logs in with them through the gateway adapter. It passes
 * along a PushTokenCallback holding this object, which finishes the login. Errors from the first
 * step become an SDK error message for the caller's callback.
 */
package unnamed;

import com.branoro.msmartsdk.b2blibs.common.Error;
import com.branoro.msmartsdk.b2blibs.viewmodel.GatewayVM;
import com.branoro.msmartsdk.openapi.common.MSmartCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;

public final class GatewayLoginCallback implements GatewayVM.OnCallBack {
    final GatewayVM gatewayVM;
    /**
     * Read later by PushTokenCallback after the session login succeeds, together with gatewayVM
     * and callback.
     */
    final String pushToken;
    final MSmartCallback callback;

    public GatewayLoginCallback(GatewayVM gatewayVM,
                                String pushToken,
                                MSmartCallback callback) {
        this.gatewayVM = gatewayVM;
        this.pushToken = pushToken;
        this.callback = callback;
    }

    @Override
    public final void onComplete() {
        String userId = GatewayVM.readUserId();
        String sessionId = GatewayVM.readSessionId();
        String accessToken = GatewayVM.readAccessToken();

        // session, token, user: the order the user manager's session login takes them in
        GatewayVM.getGatewayAdapter(this.gatewayVM).loginWithSession(sessionId, accessToken, userId, new PushTokenCallback(this));
    }

    @Override
    public final void onError(Error error) {
        // The sub code is carried over along with the code and the message.
        MSmartErrorMessage errorMessage = new MSmartErrorMessage(
                error.getCode(), error.getSubCode(), error.getMessage(), null);
        callback.onError(errorMessage);
    }
}
