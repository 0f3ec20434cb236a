/*
 * Keeps one shared instance that reads and writes named Android SharedPreferences files, with the
 * file name passed on each call. initialize must run first, because every other method calls
 * getSharedPreferences on the stored context and throws NullPointerException while it is still
 * null. Reads come from getAll. Writes go through an Editor and end with apply, which updates the
 * in-memory copy at once and writes to disk in the background.
 */
package com.branoro.msmartsdk.b2blibs.data;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Iterator;
import java.util.Map;

public class SharedPreferencesUtils {
	private Context context;

	/**
	 * Built when the class loads, so getInstance never returns null, and the one context it holds
	 * is shared by all callers.
	 */
	private final static SharedPreferencesUtils instance = new SharedPreferencesUtils();

	public static SharedPreferencesUtils getInstance() {
		return instance;
	}

	private SharedPreferencesUtils() {
	}

	public void initialize(Context context) {
		this.context = context;
	}

	/**
	 * 获取保存的数据
	 */
	public Object getValue(String fileName, String key) {
		// Walks the key set for an exact match and returns that entry, for example an Integer 5
		// stored under "count"; an absent key, or a null key, gives null.
		SharedPreferences preferences = context.getSharedPreferences(fileName,
				Context.MODE_APPEND);
		Map<String, ?> map = preferences.getAll();
		Iterator<String> iterator = map.keySet().iterator();
		while (iterator.hasNext()) {
			String keyStr = iterator.next();
			if (keyStr.equals(key)) {
				return map.get(key);
			}
		}
		return null;
	}

	public Map<String, ?> getAllValue(String fileName) {
		SharedPreferences preferences = context.getSharedPreferences(fileName,
				Context.MODE_APPEND);

		return preferences.getAll();
	}

	/**
	 * 保存值
	 */
	public void setValue(final String fileName, String key, Object value) {
		SharedPreferences preferences = context.getSharedPreferences(fileName,
				Context.MODE_APPEND);
		SharedPreferences.Editor editor = preferences.edit();

		// Byte and Integer are both stored as int, so a Byte 7 is read back as Integer 7. Any
		// other type, such as Double, Short or null, puts nothing, and the apply below commits an
		// empty edit.
		if (value instanceof Byte || value instanceof Integer) {
			editor.putInt(key, ((Number) value).intValue());
		} else if (value instanceof Float) {
			editor.putFloat(key, (Float) value);
		} else if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else if (value instanceof Long) {
			editor.putLong(key, (Long) value);
		} else if (value instanceof String) {
			editor.putString(key, (String) value);
		}
		editor.apply();
	}

	/*
	 * 保存map类型的值
	 */
	public void setAllValue(String fileName, Map<String, ?> map) {
		SharedPreferences preferences = context.getSharedPreferences(fileName,
				Context.MODE_APPEND);
		SharedPreferences.Editor editor = preferences.edit();
		// All entries go into one editor and are applied together in a single apply, with the same
		// type rules as setValue.
		Iterator<String> iterator = map.keySet().iterator();
		while (iterator.hasNext()) {
			Object value;
			String keyStr = iterator.next();
			value = map.get(keyStr);

			if (value instanceof Byte || value instanceof Integer) {
				editor.putInt(keyStr, ((Number) value).intValue());
			} else if (value instanceof Float) {
				editor.putFloat(keyStr, (Float) value);
			} else if (value instanceof Boolean) {
				editor.putBoolean(keyStr, (Boolean) value);
			} else if (value instanceof Long) {
				editor.putLong(keyStr, (Long) value);
			} else if (value instanceof String) {
				editor.putString(keyStr, (String) value);
			}
		}
		editor.apply();
	}

	/**
	 * 删除值
	 */
	public void remove(String fileName, String key) {
		SharedPreferences preferences = context.getSharedPreferences(fileName,
				Context.MODE_APPEND);
		SharedPreferences.Editor editor = preferences.edit();
		// Removing a key that is not present leaves the file unchanged.
		editor.remove(key);
		editor.apply();
	}

	/**
	 * 清空所有数据
	 */
	public void clear(String fileName) {
		SharedPreferences preferences = context.getSharedPreferences(fileName,
				Context.MODE_APPEND);
		SharedPreferences.Editor editor = preferences.edit();
		// Clears only the named file; other preference files keep their keys.
		editor.clear();
		editor.apply();
	}
}
