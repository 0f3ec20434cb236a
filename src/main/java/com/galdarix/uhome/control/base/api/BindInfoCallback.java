/*
 * Callback for a bind-info result; the default onBindInfoResult passes both values to onBindInfo.
 */
package com.galdarix.uhome.control.base.api;

import com.galdarix.uhome.base.api.ErrorConst;

public interface BindInfoCallback {
    void onBindInfo(ErrorConst result, String bindInfo);

    default void onBindInfoResult(ErrorConst result, String bindInfo) {
        onBindInfo(result, bindInfo);
    }
}
