/*
 * Receives the read's error code and, on success, the value read.
 */
package com.galdarix.uhome.control.base.api;

import com.galdarix.uhome.base.api.ErrorConst;

public interface ReadAttributeCallback {
    void onAttributeRead(ErrorConst result, String value);
}
