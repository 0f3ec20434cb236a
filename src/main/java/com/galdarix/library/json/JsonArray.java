/*
 * Builds a JSON array from items that may be nested JsonObjects, JsonArrays or plain values, and
 * serialises it with Gson. Before serialising, unwrap recursively replaces the wrappers with plain
 * maps and lists, so Gson writes their contents rather than their private fields.
 */
package com.galdarix.library.json;

import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * A JSON array built item by item; items may be JsonObjects, JsonArrays or plain values.
 */
public class JsonArray {

    private final ArrayList<Object> items;

    /**
     * capacity only sizes the backing list at the start; add grows it past that.
     */
    public JsonArray(int capacity) {
        items = new ArrayList<Object>(capacity);
    }

    public JsonArray add(Object item) {
        items.add(item);
        return this;
    }

    /**
     * Plain values come back unchanged for Gson. JsonObject.toValue calls back here for each of
     * its values, so nesting of any depth is walked.
     */
    static Object unwrap(Object value) {
        if (value instanceof JsonObject) {
            return ((JsonObject) value).toValue();
        }
        if (value instanceof JsonArray) {
            ArrayList<Object> list = new ArrayList<Object>();
            for (Object item : ((JsonArray) value).items) {
                list.add(unwrap(item));
            }
            return list;
        }
        return value;
    }

    public String toJsonString() {
        return new Gson().toJson(unwrap(this));
    }

    @Override
    public String toString() {
        return toJsonString();
    }
}
