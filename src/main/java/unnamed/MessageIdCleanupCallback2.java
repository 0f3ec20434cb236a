package unnamed;

import android.os.Bundle;

import com.branoro.msmartsdk.business.internal.DevicePoolManager;
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;

/**
 * 处理消息ID回调  清除回调引用
 *
 */
public final class MessageIdCleanupCallback2 implements MSmartDataCallback<byte[]> {
    private final MSmartDataCallback callback;
    private final DevicePoolManager manager;

    public MessageIdCleanupCallback2(DevicePoolManager manager, MSmartDataCallback callback) {
        this.manager = manager;
        this.callback = callback;
    }

    /**
     * Passes the error on and removes the pending callback of the message id.
     */
    @Override
    public void onError(MSmartErrorMessage error) {
        // The wrapped callback is told first, then the entry for "messageId" is removed. The
        // extras cast requires a Bundle, and an absent key makes getInt return 0, so entry 0 goes.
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
