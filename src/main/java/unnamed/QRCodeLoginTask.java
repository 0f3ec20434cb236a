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

/**
 * QR code login. Obtains a sync id, shows it as a QR code through progress updates, then requests
 * confirmation and stores the resulting session.
 */
public final class QRCodeLoginTask extends AsyncTask<Object, String, Object> {
    final GatewayVM gatewayVm;
    private String syncId;
    final GatewayVM.OnQRCodeGetCallBack callback;

    public QRCodeLoginTask(GatewayVM var1, GatewayVM.OnQRCodeGetCallBack var2) {
        this.gatewayVm = var1;
        this.callback = var2;
    }

    protected final Object doInBackground(Object[] var1) {
        return this.loginWithQRCode();
    }

    protected final void onPostExecute(Object var1) {
        Error var2 = (Error) var1;
        super.onPostExecute(var2);
        if (this.callback != null) {
            if (var2 == null) {
                this.callback.onComplete();
            } else {
                this.callback.onError(var2);
            }
        }

    }

    /**
     * Runs on the main thread, and the first string is the QR content.
     */
    protected final void onProgressUpdate(String[] var1) {
        super.onProgressUpdate(var1);
        if(this.callback != null) {
            this.callback.onQRCodeGet(var1[0]);
        }

    }

    /**
     * Returns null once the session values are saved, otherwise an Error.
     */
    private final Error loginWithQRCode() {
        try {
            GatewaySLKAdapter.PostResult var2 = GatewayVM.getGatewayAdapter(this.gatewayVm).getSyncId(
                    GatewayVM.getMac(this.gatewayVm),
                    GatewayVM.getOtherId(this.gatewayVm));
            if (!var2.isSuccess()) {
                return var2.getError();
            } else {
                JsonResolverB2B var3 = new JsonResolverB2B(AppUserIdGet.class);
                if (!var3.isSuccess()) {
                    return ErrorCode.createError(var3.getErrorCode());
                } else {
                    AppUserIdGet var4 = (AppUserIdGet) var3.resolverHttpRespData(var2.getRawData());
                    // Published as progress so the callback gets it on the main thread. The QR
                    // content is "app/syncid:" plus the sync id, for example "app/syncid:abc" for
                    // sync id abc.
                    this.publishProgress(new String[]{String.format("%s:%s", "app/syncid", var4.getSyncid())});

                    Error var16 = null;
                    // the login confirmation is requested at most twice
                    for (int var5 = 0; var5 < 2; ++var5) {
                        GatewaySLKAdapter.PostResult var6 = GatewayVM.getGatewayAdapter(this.gatewayVm).confirmLoginReturn(var4.getSyncid());
                        if (var6.isSuccess()) {
                            var3 = new JsonResolverB2B(AppUserConfirmReturn.class);
                            if (!var3.isSuccess()) {
                                var16 = ErrorCode.createError(var3.getErrorCode());
                                continue;
                            }

                            AppUserConfirmReturn var7 = (AppUserConfirmReturn) var3.resolverHttpRespData(var6.getRawData());
                            this.syncId = var7.getSyncid();
                            // If otherdata has no applianceId, string concatenation gives the text
                            // "null".
                            String var9 = "" + JsonParse.convertJsonToMap(var7.getOtherdata()).get("applianceId");

                            GatewaySLKAdapter.PostResult var10 = GatewayVM.getGatewayAdapter(this.gatewayVm).getScanSession(this.syncId, GatewayVM.getOtherId(this.gatewayVm), GatewayVM.getMac(this.gatewayVm), var9);
                            // A failed session request ends the task with no further confirm
                            // attempt.
                            if (!var10.isSuccess()) {
                                return var10.getError();
                            }

                            var3 = new JsonResolverB2B(AppUserSessionGet.class);
                            AppUserSessionGet var11 = (AppUserSessionGet) var3.resolverHttpRespData(var10.getRawData());
                            if (var3.isSuccess()) {
                                String var12 = var11.getSyncid();
                                String var13 = var11.getUserid();
                                String var14 = var11.getSessionid();
                                String var15 = var11.getAccesstoken();
                                // These four values are what SessionLoginCallback.onComplete reads
                                // back to log in.
                                GatewayVM.saveSyncId(var12);
                                GatewayVM.saveUserId(var13);
                                GatewayVM.saveSessionId(var14);
                                GatewayVM.saveAccessToken(var15);
                                return null;
                            }

                            return ErrorCode.createError(var3.getErrorCode());
                        }

                        var16 = var6.getError();
                    }

                    return var16;
                }
            }
        } catch (Exception var17) {
            LogUtils.e(GatewayVM.getLogTag(), var17.getMessage());
            Error var1 = new Error(-1, var17.getMessage());
            return var1;
        }
    }
}
