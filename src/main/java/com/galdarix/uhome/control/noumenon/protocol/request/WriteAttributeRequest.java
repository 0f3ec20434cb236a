/*
 * Request to write one attribute: its type is "write", and fill puts the name and value in one
 * chained call; org.json leaves out either key whose field is still null.
 */
package com.galdarix.uhome.control.noumenon.protocol.request;

import org.json.JSONException;
import org.json.JSONObject;

public class WriteAttributeRequest extends BaseRequest {

    private String name;

    private String value;

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String getType() {
        return "write";
    }

    @Override
    protected void fill(JSONObject json) throws JSONException {
        json.put("name", name).put("value", value);
    }
}
