/*
 * Request to read one attribute: its type is "read", and fill puts the name, a key org.json leaves
 * out while the name is null.
 */
package com.galdarix.uhome.control.noumenon.protocol.request;

import org.json.JSONException;
import org.json.JSONObject;

public class ReadAttributeRequest extends BaseRequest {

    private String name;

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getType() {
        return "read";
    }

    @Override
    protected void fill(JSONObject json) throws JSONException {
        json.put("name", name);
    }
}
