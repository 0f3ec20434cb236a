/*
 * Logs the outcome of a scene execution and forwards it to GatewayVM's scene callback. Errors are
 * forwarded as a b2b Error.
 */
package unnamed;

import com.branoro.msmartsdk.b2blibs.slk.GatewaySLKAdapter;
import com.branoro.msmartsdk.b2blibs.viewmodel.GatewayVM;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;

public final class ExecuteSceneListenerCallback implements MSmartDataCallback {
    final GatewayVM.OnExecuteSceneCallBack callback;
    final GatewaySLKAdapter adapter;
    
    public ExecuteSceneListenerCallback(GatewaySLKAdapter adapter, GatewayVM.OnExecuteSceneCallBack callback) {
        this.adapter = adapter;
        // The callback is later used without a null check, so it must not be null.
        this.callback = callback;
    }
    
    @Override
    public void onComplete(Object object) {
        LogUtils.i(GatewaySLKAdapter.getLogTag(), "execute scene success");
        // The success payload is dropped; the callback gets no data.
        this.callback.onComplete();
    }
    
    @Override
    public void onError(MSmartErrorMessage msmartErrorMessage) {
        LogUtils.e(GatewaySLKAdapter.getLogTag(), String.format("execute scene failed : %s", new Object[] {msmartErrorMessage.toString()}));
        // The Error is built from the error code, the sub-code and the message, rather than
        // through ErrorCode.createError.
        this.callback.onError(new com.branoro.msmartsdk.b2blibs.common.Error(msmartErrorMessage.getErrorCode(), msmartErrorMessage.getSubErrorCode(), msmartErrorMessage.getErrorMessage()));
    }
}
