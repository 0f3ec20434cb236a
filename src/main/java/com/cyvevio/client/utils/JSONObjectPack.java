package com.cyvevio.client.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the JSONObject replies that the plugins send to the page, one chained put at a time.
 */
public class JSONObjectPack {
    private final JSONObject jsonObject = new JSONObject();

    public JSONObjectPack putValue(String key, Object value) {
        try {
            jsonObject.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    public JSONObject getJSONObject() {
        return jsonObject;
    }

    public static JSONObject getJsonObject(String key, Object value) {
        return new JSONObjectPack().putValue(key, value).getJSONObject();
    }
}
