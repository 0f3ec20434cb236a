/*
 * Receives a single ErrorConst result, as DeviceConfigManager's calls report.
 */
package com.galdarix.uhome.base.api;

public interface ResultCallback {
    void onResult(ErrorConst result);
}
