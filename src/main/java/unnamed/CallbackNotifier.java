/*
 * A Runnable that hands a map result to a data callback, passing the primary map when it is not
 * null and the fallback map otherwise.
 */
package unnamed;

import com.branoro.msmartsdk.business.internal.DevicePoolManager;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;

import java.util.Map;

/**
 * 回调主数据，主数据为空时回调备用数据
 */
public final class CallbackNotifier implements Runnable {

    private final DevicePoolManager manager;
    private final Map primaryMap;
    private final MSmartDataCallback callback;
    private final Map fallbackMap;

    public CallbackNotifier(final DevicePoolManager manager,  final Map primaryMap,
                            final MSmartDataCallback callback, final Map fallbackMap) {
        this.manager = manager;
        this.primaryMap= primaryMap;
        this.callback = callback;
        this.fallbackMap = fallbackMap;
    }

    @Override
    public void run() {
        // Only null selects the fallback. An empty primary map is still passed as it is, and the
        // fallback may itself be null.
        if(primaryMap != null){
            callback.onComplete(primaryMap);
        }else{
            callback.onComplete(fallbackMap);
        }
    }
}
