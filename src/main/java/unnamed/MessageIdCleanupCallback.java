package unnamed;

import android.os.Bundle;

import com.branoro.msmartsdk.business.internal.DevicePoolManager;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;

/**
 * 处理消息ID回调  清除回调引用
 *
 */
public final class MessageIdCleanupCallback implements MSmartDataCallback<byte[]> {
    private final MSmartDataCallback callback;
    private final DevicePoolManager manager;

    public MessageIdCleanupCallback(DevicePoolManager manager,MSmartDataCallback callback) {
        this.manager = manager;
        this.callback = callback;
    }

    /**
     * Passes the error on and removes the pending callback of the message id.
     */
    @Override
    public void onError(MSmartErrorMessage error) {
        // The caller hears of the error before the pending callback is dropped. Extras must be a
        // Bundle or the cast fails. A missing "messageId" reads as 0, so key 0 is removed.
        callback.onError(error);
        Bundle extras = (Bundle) error.getExtras();
        int key = extras.getInt("messageId");
        DevicePoolManager.getCallbacks(manager).remove(Integer.valueOf(key));
    }

    @Override
    public void onComplete(byte[] data) {
        // Completion is not forwarded here.
    }
};
