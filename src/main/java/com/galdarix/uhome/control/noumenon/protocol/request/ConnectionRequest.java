/*
 * Type 0, which is also the default when setType is never called, sends "connect"; any other value
 * sends "disconnect". No fields are added beyond the common ones.
 */
package com.galdarix.uhome.control.noumenon.protocol.request;

import org.json.JSONException;
import org.json.JSONObject;

/** Connect (type 0) or disconnect (type 1) a device. */
public class ConnectionRequest extends BaseRequest {

    private int type;

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String getType() {
        return type == 0 ? "connect" : "disconnect";
    }

    @Override
    protected void fill(JSONObject json) throws JSONException {
    }
}
