/*
 * Refreshes the gateway session on a timer. Every message, whatever its code, calls updateSession
 * and posts message 0 to GatewayVM's handler ten minutes later.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.branoro.msmartsdk.b2blibs.viewmodel.GatewayVM;
import com.branoro.msmartsdk.common.utils.LogUtils;

public final class SessionUpdateHandler extends Handler {

    final GatewayVM gatewayVM;

    public SessionUpdateHandler(GatewayVM gatewayVM, Looper looper) {
        super(looper);
        this.gatewayVM = gatewayVM;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        LogUtils.i(GatewayVM.getLogTag(), "start update session by timer");
        gatewayVM.updateSession();
        // 10*60*1000 is 600000 ms, which is ten minutes and fits easily in an int.
        GatewayVM.getHandler(gatewayVM).sendEmptyMessageDelayed(0, 10*60*1000);
    }
}
