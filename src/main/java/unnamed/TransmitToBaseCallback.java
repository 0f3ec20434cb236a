/*
 * Reads the reply as a String and passes it to a callback looked up on ServerVM. Errors are
 * converted with ErrorCode.createError first.
 */
package unnamed;

import com.branoro.msmartsdk.b2blibs.common.ErrorCode;
import com.branoro.msmartsdk.b2blibs.slk.ServerSLKAdapter;
import com.branoro.msmartsdk.b2blibs.viewmodel.ServerVM;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;

/**
 * Logs the reply to an app-to-base transmit and hands it to ServerVM's callback. The adapter is
 * stored but not read.
 */
public final class TransmitToBaseCallback implements MSmartDataCallback {
    final ServerSLKAdapter adapter;
    
    public TransmitToBaseCallback(ServerSLKAdapter adapter) {
        this.adapter = adapter;
    }
    
    @Override
    public void onComplete(Object object) {
        // A non-String payload throws here, before anything is logged.
        String string = (String)object;
        LogUtils.i(ServerSLKAdapter.getClassName(), String.format("app to base transmit success : %s", new Object[] {string}));
        // The callback is read from ServerVM at reply time with no null check, so it must be set
        // before the reply arrives.
        ServerVM.getCallBack().onComplete(string);
    }
    
    @Override
    public void onError(MSmartErrorMessage msmartErrorMessage) {
        LogUtils.e(ServerSLKAdapter.getClassName(), String.format("app to base transmit failed : %s", new Object[] {msmartErrorMessage.toString()}));
        // Errors are logged in full, then converted before reaching the same ServerVM callback.
        ServerVM.getCallBack().onError(ErrorCode.createError(msmartErrorMessage));
    }
}
