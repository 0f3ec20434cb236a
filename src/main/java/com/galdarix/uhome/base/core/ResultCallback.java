/*
 * Same shape as the api ResultCallback, but reports the core ErrorCode enum.
 */
package com.galdarix.uhome.base.core;

public interface ResultCallback {
    void onResult(ErrorCode result);
}
