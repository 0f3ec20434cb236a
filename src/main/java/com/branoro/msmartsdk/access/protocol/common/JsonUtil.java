/*
 * Helpers that move data between Java maps and the org.json objects exchanged with the Lua
 * scripts. Requests are built from maps and small fixed objects, and the script output is read
 * back only through its "status" object. Failures are printed and turned into null rather than
 * thrown.
 */
package com.branoro.msmartsdk.access.protocol.common;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {
    /**
     * It returns null for null or empty text, text that is not JSON, or JSON without a "status"
     * object. Only the top-level entries of "status" are copied; nested values stay as JSONObject
     * or JSONArray instances.
     */
    public static Map<String, Object> convertJsonToMap(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }

        try {
            JSONObject obj = new JSONObject(json);

            if (obj.has("status")) {
                JSONObject tempObj = obj.getJSONObject("status");

                Iterator iter = tempObj.keys();
                Map<String, Object> map = new HashMap<String, Object>();
                while (iter.hasNext()) {
                    String key = (String)iter.next();
                    map.put(key, tempObj.get(key));
                }
                return map;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * A null map gives an empty object. Keys are cast to String, so a map with any other key type
     * throws ClassCastException, which is not caught here.
     */
    public static JSONObject convertMapToJson(Map m) {
        try {
            JSONObject obj = new JSONObject();
            if (m != null) {
                for (Object key : m.keySet()) {
                    obj.put((String)key, m.get(key));
                }
            }
            return obj;
        } catch (JSONException  e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * The value is stored under the key "deviceSubType", whatever the caller passes as deviceType.
     */
    public static JSONObject convertLuaDeviceToDeviceinfoJson(String deviceType) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("deviceSubType", deviceType);
            return obj;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * The query object holds a single userInfo entry with fixed placeholder text; scripts receive
     * it unchanged on every query.
     */
    public static JSONObject getQueryJson() {
        try {
            JSONObject obj = new JSONObject();
            obj.put("userInfo", "用户自定义区域，暂时为空，后续有场景再增加");
            return obj;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }
}
