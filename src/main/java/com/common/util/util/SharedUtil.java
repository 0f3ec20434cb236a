/*
 * Stores and reads single values in one private preferences file. writeData picks the typed put
 * from the runtime type of the value and saves with apply. readData picks the typed get from the
 * type of the default, so the caller must pass a default of the same type the value was written
 * with. clearData removes one key.
 */
package com.common.util.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Key-value store of the app (SharedPreferences). A value is read back with the type of the
 * default that the caller gives.
 */
public class SharedUtil {
    private static final String FILE_NAME = "share_data";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void writeData(Context context, String key, Object value) {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            // Anything that is not an Integer, Boolean, Float or Long, a Double for example, is
            // stored as its toString text.
            editor.putString(key, value == null ? null : value.toString());
        }
        // apply writes to disk in the background, and a readData right after already sees the new
        // value in memory.
        editor.apply();
    }

    public static Object readData(Context context, String key, Object defValue) {
        SharedPreferences sp = prefs(context);
        if (defValue instanceof Integer) {
            return sp.getInt(key, (Integer) defValue);
        } else if (defValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defValue);
        } else if (defValue instanceof Float) {
            return sp.getFloat(key, (Float) defValue);
        } else if (defValue instanceof Long) {
            return sp.getLong(key, (Long) defValue);
        }
        // Any other default, including null, reads a string. A default whose type differs from the
        // stored value makes the typed getter throw ClassCastException.
        return sp.getString(key, (String) defValue);
    }

    public static void clearData(Context context, String key) {
        prefs(context).edit().remove(key).apply();
    }
}
