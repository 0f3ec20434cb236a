package com.galdarix.library.json;

import com.google.gson.Gson;

import java.util.Map;

/**
 * Turns a request body (a map whose values may be strings, numbers, maps, lists, arrays or plain
 * objects) into JSON text.
 */
public class JsonBuilder {

    private final Map<String, Object> values;

    public JsonBuilder(Map<String, Object> values) {
        this.values = values;
    }

    @Override
    public String toString() {
        return new Gson().toJson(values);
    }
}
