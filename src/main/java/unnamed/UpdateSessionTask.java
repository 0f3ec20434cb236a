/*
 * Refreshes the app's gateway session in the background. The worker thread posts the session key,
 * user token, scan code, scan session id and the view model's MAC through updateScanSession. It
 * parses the answer into an AppUserSessionUpdate and saves its sync id, user id, session id and
 * access token through GatewayVM's static save methods. onPostExecute then reports onComplete or
 * onError on the UI thread, after those saves have run.
 */
package unnamed;

import android.os.AsyncTask;

import com.branoro.msmartsdk.b2blibs.common.Error;
import com.branoro.msmartsdk.b2blibs.common.ErrorCode;
import com.branoro.msmartsdk.b2blibs.common.http.JsonResolverB2B;
import com.branoro.msmartsdk.b2blibs.gateway.http.AppUserSessionUpdate;
import com.branoro.msmartsdk.b2blibs.slk.GatewaySLKAdapter;
import com.branoro.msmartsdk.b2blibs.viewmodel.GatewayVM;

public final class UpdateSessionTask extends AsyncTask<Object, Object, Error> {
    final GatewayVM gatewayVM;
    final GatewayVM.OnCallBack callback;
    final String sessionKey;
    final String userToken;
    final String scanCode;
    final String scanSessionId;

    public UpdateSessionTask(GatewayVM gatewayVM,
                             GatewayVM.OnCallBack callback,
                             String sessionKey,
                             String userToken,
                             String scanCode,
                             String scanSessionId) {
        this.gatewayVM = gatewayVM;
        this.callback = callback;
        this.sessionKey = sessionKey;
        this.userToken = userToken;
        this.scanCode = scanCode;
        this.scanSessionId = scanSessionId;
    }

    private Error updateSessionInBackground() {
        try {
            GatewaySLKAdapter.PostResult postResult = GatewayVM.getGatewayAdapter(this.gatewayVM)
                    .updateScanSession(this.sessionKey, this.userToken, this.scanCode,
                            this.scanSessionId, GatewayVM.getMac(this.gatewayVM));

            // A failed post returns the adapter's own Error unchanged. A failed response, by
            // contrast, becomes an Error built by ErrorCode.createError from the resolver's code
            // alone, so the resolver's message is not used.
            if (!postResult.isSuccess()) {
                return postResult.getError();
            }

            JsonResolverB2B<AppUserSessionUpdate> resolver =
                    new JsonResolverB2B<>(AppUserSessionUpdate.class);
            AppUserSessionUpdate sessionUpdate =
                    (AppUserSessionUpdate) resolver.resolverHttpRespData(postResult.getRawData());

            if (!resolver.isSuccess()) {
                return ErrorCode.createError(resolver.getErrorCode());
            }

            String syncId = sessionUpdate.getSyncid();
            String userid = sessionUpdate.getUserid();
            String sessionid = sessionUpdate.getSessionid();
            String accesstoken = sessionUpdate.getAccesstoken();
            // The four values are saved only after both checks pass, so a failed post or failed
            // response leaves the stored session as it was. The values are saved in this order:
            // sync id, user id, session id, access token.
            GatewayVM.saveSyncId(syncId);
            GatewayVM.saveUserId(userid);
            GatewayVM.saveSessionId(sessionid);
            GatewayVM.saveAccessToken(accesstoken);
        } catch (Exception exception) {
            exception.printStackTrace();
            return new Error(-1, exception.toString());
        }
        return null;
    }

    @Override
    protected final Error doInBackground(Object[] params) {
        return updateSessionInBackground();
    }

    @Override
    protected final void onPostExecute(Error error) {
        super.onPostExecute(error);
        if (this.callback != null) {
            if (error != null) {
                this.callback.onError(error);
            } else {
                this.callback.onComplete();
            }
        }
    }
}
