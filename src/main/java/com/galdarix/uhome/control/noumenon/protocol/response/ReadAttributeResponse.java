/*
 * Kernel's answer to a read: getValue and getReason read those JSON keys and give null when a key
 * is absent.
 */
package com.galdarix.uhome.control.noumenon.protocol.response;

import org.json.JSONObject;

public class ReadAttributeResponse extends BaseResponse {

    public ReadAttributeResponse(JSONObject json) {
        super(json);
    }

    public String getValue() {
        return json.optString("value", null);
    }

    public String getReason() {
        return json.optString("reason", null);
    }
}
