package com.ixrodex.opensdk.setting;

import android.content.ContentResolver;
import android.provider.Settings;

/**
 * The robot's shared settings (battery_quantity, battery_statue, device_id, zigbee_count), kept
 * by the main service in the system settings table.
 */
public class Setting {

    public static String getString(ContentResolver resolver, String key, String def) {
        String value = Settings.System.getString(resolver, key);
        return value == null ? def : value;
    }

    public static boolean putString(ContentResolver resolver, String key, String value) {
        return Settings.System.putString(resolver, key, value);
    }
}
