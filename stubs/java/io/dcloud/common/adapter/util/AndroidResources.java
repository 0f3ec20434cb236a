// Stand-in for DCloud's 5+ runtime (not served): reads the app's manifest meta-data.
package io.dcloud.common.adapter.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import io.dcloud.application.DCloudApplication;

public class AndroidResources {

    /** The application meta-data value of that name, or null. */
    public static String getMetaValue(String name) {
        Context context = DCloudApplication.getContext();
        if (context == null) {
            return null;
        }
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            Object value = meta == null ? null : meta.get(name);
            return value == null ? null : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
