/*
 * Kernel's answer to a write: just the inherited error number.
 */
package com.galdarix.uhome.control.noumenon.protocol.response;

import org.json.JSONObject;

public class WriteAttributeResponse extends BaseResponse {

    public WriteAttributeResponse(JSONObject json) {
        super(json);
    }
}
