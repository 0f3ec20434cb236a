/*
 * Has three outcome paths, and each reaches GatewayVM.loginDone once from this class: a resolver
 * failure, a thrown exception, or the loginWithSession result. The fourth route is a transport
 * error arriving in onError. A null argument to loginDone means success.
 */
package unnamed;

import com.branoro.msmartsdk.b2blibs.common.Error;
import com.branoro.msmartsdk.b2blibs.common.ErrorCode;
import com.branoro.msmartsdk.b2blibs.common.http.HttpResultResolver;
import com.branoro.msmartsdk.b2blibs.common.http.JsonResolverB2B;
import com.branoro.msmartsdk.b2blibs.gateway.http.AppUserSessionGet;
import com.branoro.msmartsdk.b2blibs.slk.GatewaySLKAdapter;
import com.branoro.msmartsdk.b2blibs.viewmodel.GatewayVM;
import com.branoro.msmartsdk.openapi.common.MSmartCallback;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;

/**
 * Parses the session query response as AppUserSessionGet, stores the session and logs the SDK in
 * with it; GatewayVM.loginDone tells how the login went.
 */
public final class GetUserSessionCallback implements MSmartDataCallback {
    final GatewaySLKAdapter adapter;
    
    public GetUserSessionCallback(GatewaySLKAdapter adapter) {
        this.adapter = adapter;
    }
    
    @Override
    public void onComplete(Object object) {
        // The cast is outside the try, so a non-String payload throws to the caller and loginDone
        // is not called.
        String string = (String) object;
        try {
        	HttpResultResolver resolverh = new JsonResolverB2B<AppUserSessionGet>(AppUserSessionGet.class);
			AppUserSessionGet session = (AppUserSessionGet) resolverh.resolverHttpRespData(string);
			if (!resolverh.isSuccess()) {
				// On resolver failure nothing is saved and no login is attempted.
				GatewayVM.getInstance().loginDone(ErrorCode.createError(resolverh.getErrorCode()));
				return;
			}
			// The four values are saved before the login call, so they stay stored even when
			// loginWithSession later reports an error.
			GatewayVM.saveSyncId(session.getSyncid());
			GatewayVM.saveUserId(session.getUserid());
			GatewayVM.saveSessionId(session.getSessionid());
			GatewayVM.saveAccessToken(session.getAccesstoken());
			// The session id, access token and user id just saved are passed in that order.
			adapter.loginWithSession(session.getSessionid(), session.getAccesstoken(), session.getUserid(), new MSmartCallback() {
				@Override
				public void onComplete() {
					// loginDone gets null on success and an Error on failure.
					GatewayVM.getInstance().loginDone(null);
				}

				@Override
				public void onError(MSmartErrorMessage error) {
					GatewayVM.getInstance().loginDone(ErrorCode.createError(error));
				}
			});
        } catch (Exception e) {
        	LogUtils.e(GatewaySLKAdapter.getLogTag(), e.getMessage());
        	// A success reply with a null session throws on the first getter and lands here as
        	// Error(-1, message).
        	GatewayVM.getInstance().loginDone(new Error(-1, e.getMessage()));
        }
    }
    
    @Override
    public void onError(MSmartErrorMessage msmartErrorMessage) {
        // A transport failure skips parsing and saving and reports the converted SDK error.
        GatewayVM.getInstance().loginDone(ErrorCode.createError(msmartErrorMessage));
    }
}
