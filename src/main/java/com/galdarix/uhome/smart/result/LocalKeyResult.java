/*
 * Holds a local-key lookup's result code and key as public mutable fields.
 */
package com.galdarix.uhome.smart.result;

import com.galdarix.uhome.base.api.ErrorConst;

public class LocalKeyResult {
    public ErrorConst retCode;
    public String localKey;
}
