/*
 * Pairs a read's error code with its value; value stays null when the device is unknown.
 */
package com.galdarix.uhome.control.base.result;

import com.galdarix.uhome.base.api.ErrorConst;

public class AttributeResult {
    public ErrorConst error;
    public String value;

    @Override
    public String toString() {
        return "AttributeResult{" + error + ", " + value + "}";
    }
}
