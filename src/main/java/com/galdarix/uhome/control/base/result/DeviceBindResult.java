/*
 * Holds a bind-info request's error code and bind-info text.
 */
package com.galdarix.uhome.control.base.result;

import com.galdarix.uhome.base.api.ErrorConst;

public class DeviceBindResult {
    public ErrorConst error;
    public String bindInfo;
}
