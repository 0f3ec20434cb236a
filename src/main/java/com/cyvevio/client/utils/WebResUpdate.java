/*
 * Applies web static resource updates carried by an Intent with the action "unzip". It extracts
 * the zip named by the "from" extra into the "to" extra, or into a directory given by the caller.
 * Callers can test the intent with needCheckUpdate, then call updateWebRes. updateWebRes may clear
 * the target first, unzips through ZipUtil, and may remove the archive once extraction succeeds.
 * Every outcome of unzip is shown as a toast and logged.
 */
package com.cyvevio.client.utils;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.Toast;

import java.io.File;

/**
 * 更新web静态资源的工具类
 * 目前支持zip文件（解压缩）
 */
public class WebResUpdate {
    private final static String TAG = "WebResUpdate";
    private final static String ACTION = "unzip";

    public static boolean needCheckUpdate(Intent intent) {
        return intent != null && "unzip".equals(intent.getAction());
    }

    /**
     * 自动更新web资源
     * <p>通过检查Intent的action字符串以确定其需要执行的操作</p>
     *
     * @param intent 携带操作参数的Intent
     */
    public static void updateWebRes(Context ctx, Intent intent, @Nullable String webDir) {
        Log.e(TAG, "updateWebRes() called with: intent = [" + intent + "]");
        if (intent == null) {
            return;
        }

        // 检查Intent的action值，以确认自己需要执行的操作
        String action = intent.getAction();
        if ("unzip".equals(action)) {
            // 获取参数from和to和cleanup字段的值
            String from = intent.getStringExtra("from");
            String to = intent.getStringExtra("to");

            // A non-null webDir overrides the "to" extra.
            if (webDir != null) {
                to = webDir;
            }

            String cleanup = intent.getStringExtra("cleanup");
            // Any cleanup value other than "false", compared ignoring case, turns cleanup on. A
            // missing extra leaves it off, so "FALSE" disables it and "yes" enables it. The target
            // is emptied before extraction, so files missing from the new zip do not survive.
            if (to != null && cleanup != null && cleanup.compareToIgnoreCase("false") != 0) {
                delete(to);
            }


            // 解压缩ZIP资源文件
            boolean unzipped = unzip(ctx, from, to);

            // The archive is deleted only after a successful extraction, so a failed unzip leaves
            // the zip in place.
            if (unzipped && cleanup != null && cleanup.compareToIgnoreCase("false") != 0) {
                delete(from);
            }
        }

    }

    /**
     * 解压缩ZIP资源文件
     *
     * @param zipPathFile 压缩文件路径
     * @param toDir       目标目录
     */
    private static boolean unzip(Context ctx, String zipPathFile, String toDir) {
        // A missing path reports the problem and returns false instead of throwing.
        if (zipPathFile == null || toDir == null) {
            Toast.makeText(ctx, "Unzip: 请设置from和to参数", Toast.LENGTH_LONG).show();
            Log.e(TAG, "unzip: 请设置from和to参数");
            return false;
        }

        File zip = new File(zipPathFile);
        File to = new File(toDir);

        if (!zip.exists()) {
            Toast.makeText(ctx, "Unzip: 压缩文件不存在 - " + zipPathFile, Toast.LENGTH_LONG).show();
            Log.e(TAG, "unzip: 压缩文件不存在 - " + zipPathFile);
            return false;
        }

        if (!to.exists()) {
            // mkdirs also creates any missing parent directories. Failing to create the directory
            // aborts before extraction.
            if (!to.mkdirs()) {
                Toast.makeText(ctx, "Unzip: 创建目标目录失败", Toast.LENGTH_LONG).show();
                Log.e(TAG, "unzip: 创建目标目录失败");
                return false;
            }
        }

        try {
            ZipUtil.UnZipFolder(zipPathFile, toDir);
            Toast.makeText(ctx, "Unzip: 解压成功 - " + to, Toast.LENGTH_LONG).show();
            return true;
        } catch (Exception e) {
            Toast.makeText(ctx, "Unzip: 解压失败 - " + e.getMessage(), Toast.LENGTH_LONG).show();
            Log.e(TAG, "unzip: 解压失败 - " + e.getMessage(), e);
            e.printStackTrace();
        }
        return false;
    }

    private static boolean delete(String fileOrDir) {
        return delete(new File(fileOrDir));
    }

    /**
     * Deletes depth-first, children before the directory, because File.delete fails on a non-empty
     * directory. The result reflects only the top entry, and a path that does not exist returns
     * false.
     */
    private static boolean delete(File file) {
        boolean result = false;
        if (file.exists()) {
            Log.e(TAG, "delete: " + file.getAbsolutePath());
            if (file.isFile()) {
                result = file.delete();
            } else if (file.isDirectory()) {
                // listFiles returns null on an I/O error, which skips the children. The later
                // delete of the directory then fails if it still has entries.
                File[] child = file.listFiles();
                if (child != null && child.length > 0) {
                    for (File childFile : child) {
                        delete(childFile);
                    }
                }

                result = file.delete();
            }
        }

        return result;
    }
}
