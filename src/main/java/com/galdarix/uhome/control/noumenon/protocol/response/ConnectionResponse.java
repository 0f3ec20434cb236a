/*
 * Kernel's answer to a connection; only the inherited error number applies.
 */
package com.galdarix.uhome.control.noumenon.protocol.response;

import org.json.JSONObject;

public class ConnectionResponse extends BaseResponse {

    public ConnectionResponse(JSONObject json) {
        super(json);
    }
}
