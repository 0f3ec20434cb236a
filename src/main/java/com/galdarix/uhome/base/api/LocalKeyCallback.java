/*
 * Receives an ErrorConst result together with a local key string.
 */
package com.galdarix.uhome.base.api;

public interface LocalKeyCallback {
    void onResult(ErrorConst result, String localKey);
}
