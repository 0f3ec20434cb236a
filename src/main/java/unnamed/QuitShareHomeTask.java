/*
 * Leaves a shared home in the background. The worker thread posts the quitShareHome request
 * through the gateway adapter and checks both the transport result and the parsed response.
 * onPostExecute then reports onComplete or onError on the UI thread.
 */
package unnamed;

import android.os.AsyncTask;

import com.branoro.msmartsdk.b2blibs.common.Error;
import com.branoro.msmartsdk.b2blibs.common.http.JsonResolverB2B;
import com.branoro.msmartsdk.b2blibs.slk.GatewaySLKAdapter;
import com.branoro.msmartsdk.b2blibs.viewmodel.GatewayVM;
import com.branoro.msmartsdk.common.utils.LogUtils;

public final class QuitShareHomeTask extends AsyncTask<Object, Object, Error> {
    final GatewayVM gatewayVM;
    final GatewayVM.OnCallBack callback;
    final String homeId;

    public QuitShareHomeTask(GatewayVM gatewayVM, GatewayVM.OnCallBack callback, String homeId) {
        this.gatewayVM = gatewayVM;
        this.callback = callback;
        this.homeId = homeId;
    }

    /**
     * Returns null only when the post succeeds and the resolver reports success. A failed post
     * gives code -1 with the adapter error's text. A failed response gives the resolver's code and
     * message. Any exception gives -1 with its text.
     */
    private Error quitShareHomeInBackground() {
        try {
            GatewaySLKAdapter.PostResult quitResult = GatewayVM.getGatewayAdapter(this.gatewayVM)
                    .quitShareHome(this.homeId);
            if (!quitResult.isSuccess()) {
                LogUtils.e(GatewayVM.getLogTag(),
                        String.format("quitShareHome failed:%s", quitResult.getError()));
                return new Error(-1, quitResult.getError().toString());
            }
            LogUtils.i(GatewayVM.getLogTag(),
                    String.format("quitShareHome success:%s", quitResult.getRawData()));

            // The body is resolved with Void as the target type and the return value is ignored;
            // only the resolver's success flag and error fields are used.
            JsonResolverB2B<Void> resolver = new JsonResolverB2B<>(Void.class);
            resolver.resolverHttpRespData(quitResult.getRawData());
            if (!resolver.isSuccess()) {
                return new Error(resolver.getErrorCode(), resolver.getErrorMsg());
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            return new Error(-1, exception.toString());
        }
        return null;
    }

    @Override
    protected final Error doInBackground(Object[] params) {
        return quitShareHomeInBackground();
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
