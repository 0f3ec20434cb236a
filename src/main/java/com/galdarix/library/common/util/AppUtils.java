package com.galdarix.library.common.util;

import android.content.Context;

/**
 * The prefix that smart devices hosted by this app carry in their ids: the app id of the
 * manifest followed by "_".
 */
public class AppUtils {

    public static String getDevIdPrefix(Context context) {
        String appId = MetaDataUtils.getString(context, "APP_ID");
        return (appId == null ? "" : appId) + "_";
    }
}
