/*
 * Looks up one value from the app's manifest meta-data and returns it as text, or null when the
 * key or the whole meta-data bundle is absent.
 */
package com.galdarix.library.common.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Reads the application's manifest meta-data.
 */
public class MetaDataUtils {

    public static String getString(Context context, String key) {
        try {
            // context must be non-null; the package looked up is always the calling app's own.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData == null || metaData.get(key) == null) {
                return null;
            }
            // Non-string values are turned into text: an integer meta-data 5 becomes "5", and a
            // boolean true becomes "true".
            return String.valueOf(metaData.get(key));
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
