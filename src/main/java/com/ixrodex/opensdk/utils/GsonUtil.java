package com.ixrodex.opensdk.utils;

import com.google.gson.Gson;

/**
 * JSON form of the command beans that go to the main service, and of the events that come back.
 */
public class GsonUtil {
    private static final Gson gson = new Gson();

    public static String commandToJson(Object command) {
        return gson.toJson(command);
    }

    public static Object jsonToCommand(String json, Class<?> type) {
        return gson.fromJson(json, type);
    }
}
