package com.branoro.msmartsdk.b2blibs.slk;

import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.openapi.MSmartSDK;
import com.branoro.msmartsdk.openapi.event.MSmartEvent;

/**
 * Forwards push messages to the SDK and ignores SDK events.
 */
public class PushSLKAdapter extends BaseSLKAdapter {

    private static final String logTag = PushSLKAdapter.class.getSimpleName();

    public PushSLKAdapter() {
        initialize();
    }

    /**
     *  handle push message
     *
     * @param message message
     * @return always true
     */
    public boolean handlePushMessage(String message) {
        // The full message text is written to the debug log.
        LogUtils.d(logTag, String.format("handle push message : %s", message));

        // pass the push message on to the sdk
        MSmartSDK.getInstance().handlePushMessage(message);

        // Returns true whatever the SDK does with the message.
        return true;
    }

    @Override
    public void onSDKEventNotify(MSmartEvent event) {

    }
}
