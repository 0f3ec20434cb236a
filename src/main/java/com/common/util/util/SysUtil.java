/*
 * Checks whether the running Android API level is at least a given number. Each method compares
 * Build.VERSION.SDK_INT using >=, so the named level itself counts; for example, isAfter23 is true
 * on API 23. The result does not change while the process runs, because SDK_INT is a fixed
 * constant of the device. Use it to guard calls to platform APIs that older releases lack.
 */
package com.common.util.util;

import android.os.Build;

/**
 * system util
 */
public final class SysUtil {

    public static boolean isAfter23() {
        return Build.VERSION.SDK_INT >= 23;
    }

    public static boolean isAfter22() {
        return Build.VERSION.SDK_INT >= 22;
    }

    public static boolean isAfter21() {
        return Build.VERSION.SDK_INT >= 21;
    }

    public static boolean isAfter20() {
        return Build.VERSION.SDK_INT >= 20;
    }


    public static boolean isAfter19() {
        return Build.VERSION.SDK_INT >= 19;
    }

    public static boolean isAfter18() {
        return Build.VERSION.SDK_INT >= 18;
    }

    public static boolean isAfter17() {
        return Build.VERSION.SDK_INT >= 17;
    }

    public static boolean isAfter16() {
        return Build.VERSION.SDK_INT >= 16;
    }

    public static boolean isAfter14() {
        return Build.VERSION.SDK_INT >= 14;
    }

    public static boolean isAfter13() {
        return Build.VERSION.SDK_INT >= 13;
    }

    public static boolean isAfter9() {
        return Build.VERSION.SDK_INT >= 9;
    }

    public static boolean isAfter8() {
        return Build.VERSION.SDK_INT >= 8;
    }

    public static boolean isAfter5() {
        return Build.VERSION.SDK_INT >= 5;
    }


}
