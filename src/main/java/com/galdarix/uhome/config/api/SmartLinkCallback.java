/*
 * Reports a SmartLink outcome: the acknowledging device's id, null unless the result is
 * RET_USDK_OK, together with the result.
 */
package com.galdarix.uhome.config.api;

import com.galdarix.uhome.base.api.ErrorConst;

public interface SmartLinkCallback {
    /** ERR_USDK_DEVICE_CONFIG_IN_PROGRESS: still running. */
    void onSmartLinkResult(String deviceId, ErrorConst result);
}
