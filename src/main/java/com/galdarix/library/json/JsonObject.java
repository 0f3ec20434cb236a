/*
 * Builds a JSON object whose keys keep the order they were first put in. It serialises with Gson
 * after turning nested wrappers into plain maps and lists through JsonArray.unwrap.
 */
package com.galdarix.library.json;

import com.google.gson.Gson;

import java.util.LinkedHashMap;

/**
 * A JSON object built key by key, in insertion order.
 */
public class JsonObject {

    private final LinkedHashMap<String, Object> values;

    public JsonObject(int capacity) {
        values = new LinkedHashMap<String, Object>(capacity);
    }

    /**
     * Putting an existing key replaces its value but keeps its first position.
     */
    public JsonObject put(String key, Object value) {
        values.put(key, value);
        return this;
    }

    /**
     * Builds a fresh map on each call, so later puts do not change a value already returned.
     */
    Object toValue() {
        LinkedHashMap<String, Object> copy = new LinkedHashMap<String, Object>();
        for (String key : values.keySet()) {
            copy.put(key, JsonArray.unwrap(values.get(key)));
        }
        return copy;
    }

    public String toJsonString() {
        return new Gson().toJson(toValue());
    }

    @Override
    public String toString() {
        return toJsonString();
    }
}
