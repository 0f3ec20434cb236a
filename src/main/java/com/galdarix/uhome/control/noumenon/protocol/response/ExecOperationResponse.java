/*
 * Kernel's answer to an operation: just the inherited error number.
 */
package com.galdarix.uhome.control.noumenon.protocol.response;

import org.json.JSONObject;

public class ExecOperationResponse extends BaseResponse {

    public ExecOperationResponse(JSONObject json) {
        super(json);
    }
}
