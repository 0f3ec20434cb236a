/*
 * Logs the outcome of a scene execution without telling any other object.
 */
package unnamed;

import com.branoro.msmartsdk.b2blibs.slk.GatewaySLKAdapter;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;

public final class ExecuteSceneCallback implements MSmartDataCallback {
    final GatewaySLKAdapter adapter;
    
    public ExecuteSceneCallback(GatewaySLKAdapter adapter) {
        this.adapter = adapter;
    }
    
    @Override
    public void onComplete(Object object) {
        // The returned payload is ignored; only the fact of success is logged.
        LogUtils.i(GatewaySLKAdapter.getLogTag(), "execute scene success");
    }
    
    @Override
    public void onError(MSmartErrorMessage msmartErrorMessage) {
        // The whole error message object is written to the error log.
        LogUtils.e(GatewaySLKAdapter.getLogTag(), String.format("execute scene failed : %s", new Object[] {msmartErrorMessage.toString()}));
    }
}
