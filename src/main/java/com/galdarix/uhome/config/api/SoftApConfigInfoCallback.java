/*
 * Receives SoftAP device info and the ErrorConst result of reading it.
 */
package com.galdarix.uhome.config.api;

import com.galdarix.uhome.base.api.ErrorConst;

public interface SoftApConfigInfoCallback {
    void onConfigInfo(DeviceConfigInfo info, ErrorConst result);
}
