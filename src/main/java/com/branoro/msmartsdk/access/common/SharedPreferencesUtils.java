/*
 * Writes and reads single values in the private "slk_shared_data" preferences file, choosing the
 * typed accessor from the runtime type of the value or of the default. Each key must be written
 * and read with the same type, since each branch calls the getter for its own type only.
 */
package com.branoro.msmartsdk.access.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class SharedPreferencesUtils {

    /**
     * An empty key is ignored. Only String, Integer, Boolean, Float and Long are written; any
     * other type, null included, puts nothing, though apply still runs. apply updates memory at
     * once and writes to disk in the background.
     */
    public static void setParam(final Context context, final String key, final Object param) {

        if (TextUtils.isEmpty(key)) {
            return;
        }

        SharedPreferences sharedPreferences = context.getSharedPreferences("slk_shared_data", Context.MODE_PRIVATE);

        SharedPreferences.Editor edit = sharedPreferences.edit();

        if (param instanceof String) {
            edit.putString(key, (String) param);
        } else if (param instanceof Integer) {
            edit.putInt(key, (Integer) param);
        } else if (param instanceof Boolean) {
            edit.putBoolean(key, (Boolean) param);
        } else if (param instanceof Float) {
            edit.putFloat(key, (Float) param);
        } else if (param instanceof Long) {
            edit.putLong(key, (Long) param);
        }

        edit.apply();
    }

    /**
     * The type to read comes from defaultValue: a null or unsupported default is returned as is
     * without reading storage, and a key stored under another type makes the typed getter throw
     * ClassCastException. The caller must cast the returned Object.
     */
    public static Object getParam(final Context context, final String key, final Object defaultValue) {
        Object obj = defaultValue;
        if (TextUtils.isEmpty(key)) {
            return obj;
        }

        SharedPreferences sp = context.getSharedPreferences("slk_shared_data", Context.MODE_PRIVATE);

        if (obj instanceof String) {
            obj = sp.getString(key, (String) defaultValue);
        } else if (obj instanceof Integer) {
            obj = sp.getInt(key, (Integer) defaultValue);
        } else if (obj instanceof Boolean) {
            obj = sp.getBoolean(key, (Boolean) defaultValue);
        } else if (obj instanceof Float) {
            obj = sp.getFloat(key, (Float) defaultValue);
        } else if (obj instanceof Long) {
            obj = sp.getLong(key, (Long) defaultValue);
        }
        return obj;
    }

}
