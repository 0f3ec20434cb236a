/*
 * Keeps two volatile flags, one for SmartLink and one for SoftAP, which the start and stop calls
 * set and which DeviceConfigManager checks before it runs a configuration. Every call answers
 * RET_USDK_OK at once on the caller's thread when a callback is given, and stopping SmartLink also
 * asks a running SmartLink loop to end.
 */
package com.galdarix.uhome.config.api;

import com.galdarix.uhome.base.api.ErrorConst;
import com.galdarix.uhome.base.api.ICallback;

/** Start and stop of the Wi-Fi configuration services (SmartLink and SoftAP). */
public class ConfigManager {

    private static final ConfigManager INSTANCE = new ConfigManager();

    private volatile boolean smartLinkStarted;

    private volatile boolean softApStarted;

    public static ConfigManager getInstance() {
        return INSTANCE;
    }

    public void startSmartLinkConfigService(ICallback callback) {
        smartLinkStarted = true;
        answer(callback);
    }

    public void stopSmartLinkConfigService(ICallback callback) {
        smartLinkStarted = false;
        // Raises DeviceConfigManager's cancel flag, so a loop in progress ends with
        // ERR_USDK_SMARTCONFIG_BE_CANCELED at its next loop check unless an acknowledgement
        // arrives first.
        DeviceConfigManager.getInstance().cancelSmartLink();
        answer(callback);
    }

    public void startSoftApConfigService(ICallback callback) {
        softApStarted = true;
        answer(callback);
    }

    public void stopSoftApConfigService(ICallback callback) {
        softApStarted = false;
        answer(callback);
    }

    /**
     * Package-private readers for DeviceConfigManager, which refuses with ERR_USDK_UNSTARTED while
     * the matching flag is false.
     */
    boolean isSmartLinkStarted() {
        return smartLinkStarted;
    }

    boolean isSoftApStarted() {
        return softApStarted;
    }

    private static void answer(ICallback callback) {
        if (callback != null) {
            callback.onCallback(ErrorConst.RET_USDK_OK);
        }
    }
}
