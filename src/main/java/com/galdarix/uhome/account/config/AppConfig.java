package com.galdarix.uhome.account.config;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.galdarix.library.common.util.MetaDataUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Settings of the account calls: the app's meta-data (APP_ID, APP_KEY, DEVELOPER_URL), its
 * version, and the prefix of request sequence ids.
 */
public class AppConfig {

    public static String getConfigValue(Context context, String key) {
        return MetaDataUtils.getString(context, key);
    }

    public static String getAppVersion(Context context, String packageName) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** The time of the request down to the second (yyyyMMddHHmmss). */
    public static String getSequencePrefix() {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
    }
}
