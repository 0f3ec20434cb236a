/*
 * Reports whether external storage is mounted and builds paths on it; getDataPath is the storage
 * root plus a msmart folder.
 */
package com.branoro.msmartsdk.b2blibs.common;

import android.os.Environment;

import java.io.File;

/**
 * Paths on the phone's external storage.
 */
public final class SdCardUtil {
    private SdCardUtil() {
    }

    /**
     * Only the fully mounted state counts; a read-only mount reports a different state and gives
     * false.
     */
    public static boolean isSdCardAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static String getNormalSDCardPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public static String getDataPath() {
        return getNormalSDCardPath() + File.separator + "msmart";
    }
}
