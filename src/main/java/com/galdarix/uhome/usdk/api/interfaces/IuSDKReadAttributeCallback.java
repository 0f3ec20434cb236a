/*
 * Receives the result of reading one attribute and the value read as text.
 */
package com.galdarix.uhome.usdk.api.interfaces;

import com.galdarix.uhome.usdk.api.uSDKErrorConst;

public interface IuSDKReadAttributeCallback {
    void onAttributeRead(uSDKErrorConst result, String value);
}
