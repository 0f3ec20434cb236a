/*
 * Runs a QR code login in the background. It requests a sync id using the view model's mac and
 * other id, and publishes it as a progress string so the caller can show it as a QR code on the
 * main thread. It then asks up to twice for login confirmation. After a confirmation it requests a
 * scan session with the confirmed sync id and the appliance id from the confirmation's other data.
 * It stores the session's sync id, user id, session id and access token through GatewayVM's static
 * savers. onPostExecute reports null as onComplete and any Error as onError.
 */
package unnamed;

import android.os.AsyncTask;

import com.branoro.msmartsdk.b2blibs.common.Error;
import com.branoro.msmartsdk.b2blibs.common.ErrorCode;
import com.branoro.msmartsdk.b2blibs.common.http.JsonParse;
import com.branoro.msmartsdk.b2blibs.common.http.JsonResolverB2B;
import com.branoro.msmartsdk.b2blibs.gateway.http.AppUserConfirmReturn;
import com.branoro.msmartsdk.b2blibs.gateway.http.AppUserIdGet;
import com.branoro.msmartsdk.b2blibs.gateway.http.AppUserSessionGet;
import com.branoro.msmartsdk.b2blibs.slk.GatewaySLKAdapter;
import com.branoro.msmartsdk.b2blibs.viewmodel.GatewayVM;
import com.branoro.msmartsdk.common.utils.LogUtils;

public final class QRCodeLoginTask extends AsyncTask<Object, String, Object> {
    final GatewayVM gatewayVm;
    /**
     * Set from the confirmation reply and used only by the session request in the same run.
     */
    private String syncId;
    final GatewayVM.OnQRCodeGetCallBack callback;

    public QRCodeLoginTask(GatewayVM gatewayVm, GatewayVM.OnQRCodeGetCallBack callback) {
        this.gatewayVm = gatewayVm;
        this.callback = callback;
    }

    protected final Object doInBackground(Object[] params) {
        return this.loginWithQRCode();
    }

    protected final void onPostExecute(Object result) {
        Error error = (Error) result;
        super.onPostExecute(error);
        if (this.callback != null) {
            if (error == null) {
                this.callback.onComplete();
            } else {
                this.callback.onError(error);
            }
        }

    }

    /**
     * Runs on the main thread and passes just the first progress string on as the QR code content.
     */
    protected final void onProgressUpdate(String[] progress) {
        super.onProgressUpdate(progress);
        if(this.callback != null) {
            this.callback.onQRCodeGet(progress[0]);
        }

    }

    private final Error loginWithQRCode() {
        try {
            GatewaySLKAdapter.PostResult syncIdResult = GatewayVM.getGatewayAdapter(this.gatewayVm).getSyncId(
                    GatewayVM.getMac(this.gatewayVm),
                    GatewayVM.getOtherId(this.gatewayVm));
            if (!syncIdResult.isSuccess()) {
                return syncIdResult.getError();
            } else {
                JsonResolverB2B resolver = new JsonResolverB2B(AppUserIdGet.class);
                if (!resolver.isSuccess()) {
                    return ErrorCode.createError(resolver.getErrorCode());
                } else {
                    AppUserIdGet syncIdReply = (AppUserIdGet) resolver.resolverHttpRespData(syncIdResult.getRawData());
                    // For a sync id of abc the caller receives the string app/syncid:abc.
                    this.publishProgress(new String[]{String.format("%s:%s", "app/syncid", syncIdReply.getSyncid())});

                    // Keeps the most recent failure so it can be returned if neither attempt
                    // succeeds.
                    Error lastError = null;
                    // the login confirmation is requested at most twice
                    for (int attempt = 0; attempt < 2; ++attempt) {
                        // Each attempt sends a fresh confirmation request with the same sync id;
                        // an adapter failure falls through to the next attempt.
                        GatewaySLKAdapter.PostResult confirmResult = GatewayVM.getGatewayAdapter(this.gatewayVm).confirmLoginReturn(syncIdReply.getSyncid());
                        if (confirmResult.isSuccess()) {
                            resolver = new JsonResolverB2B(AppUserConfirmReturn.class);
                            if (!resolver.isSuccess()) {
                                lastError = ErrorCode.createError(resolver.getErrorCode());
                                continue;
                            }

                            AppUserConfirmReturn confirmReturn = (AppUserConfirmReturn) resolver.resolverHttpRespData(confirmResult.getRawData());
                            this.syncId = confirmReturn.getSyncid();
                            // String concatenation turns the map value into text, so a missing
                            // applianceId key becomes the string "null".
                            String applianceId = "" + JsonParse.convertJsonToMap(confirmReturn.getOtherdata()).get("applianceId");

                            GatewaySLKAdapter.PostResult sessionResult = GatewayVM.getGatewayAdapter(this.gatewayVm).getScanSession(this.syncId, GatewayVM.getOtherId(this.gatewayVm), GatewayVM.getMac(this.gatewayVm), applianceId);
                            if (!sessionResult.isSuccess()) {
                                // A failed session request returns at once, without using the
                                // remaining attempt.
                                return sessionResult.getError();
                            }

                            resolver = new JsonResolverB2B(AppUserSessionGet.class);
                            AppUserSessionGet session = (AppUserSessionGet) resolver.resolverHttpRespData(sessionResult.getRawData());
                            if (resolver.isSuccess()) {
                                String sessionSyncId = session.getSyncid();
                                String userId = session.getUserid();
                                String sessionId = session.getSessionid();
                                String accessToken = session.getAccesstoken();
                                // These are saved before returning success, so
                                // SessionLoginCallback.onComplete can read them back when the task
                                // completes.
                                GatewayVM.saveSyncId(sessionSyncId);
                                GatewayVM.saveUserId(userId);
                                GatewayVM.saveSessionId(sessionId);
                                GatewayVM.saveAccessToken(accessToken);
                                return null;
                            }

                            // A session reply that does not parse ends the login rather than
                            // retrying.
                            return ErrorCode.createError(resolver.getErrorCode());
                        }

                        lastError = confirmResult.getError();
                    }

                    // After two failed confirmation requests this is the second attempt's error.
                    return lastError;
                }
            }
        } catch (Exception e) {
            LogUtils.e(GatewayVM.getLogTag(), e.getMessage());
            return new Error(-1, e.getMessage());
        }
    }
}
