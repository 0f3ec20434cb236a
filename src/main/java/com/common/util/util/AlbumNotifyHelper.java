/*
 * Makes saved image and video files visible in the device's media library. It either broadcasts a
 * media-scan request for a path or inserts a MediaStore record directly. Scans and inserts first
 * check that the file exists; a missing file is only logged. Records start from shared file fields
 * (name, absolute path, size, times) and then add type-specific fields: date taken, duration,
 * pixel size on API levels above 16, and a MIME type guessed from the file suffix. A creation time
 * that is not positive is replaced by the current time.
 */
package com.common.util.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;

public class AlbumNotifyHelper {
    public static final String TAG = AlbumNotifyHelper.class.getSimpleName();

    /**
     * 通知系统媒体扫描器扫描该文件
     *
     * @param context  android context
     * @param filepath 媒体文件保存路径
     */
    public static void notifyScanDcim(Context context, String filepath) {
        scanFile(context, filepath);
    }

    /**
     * 向系统数据库中插入视频信息通知图库扫描更新
     *
     * @param context    android context
     * @param filepath   媒体文件保存路径
     * @param createTime 媒体文件创建时间
     * @return void
     */
    public static void insertVideoToMediaStore(Context context, String filepath,
                                               long createTime, long duration) {
        // Width and height are passed as 0, which the private overload leaves out of the record
        // because it stores only positive sizes.
        insertVideoToMediaStore(context, filepath, createTime, 0, 0, duration);
    }

    /**
     * Reads the pixel size and duration from the file's metadata. If reading or parsing fails,
     * values parsed before the failure are kept and the rest stay 0, so those fields are omitted.
     * For example, if height parses but width metadata is missing, parseInt(null) throws and only
     * height is set.
     */
    public static void insertVideoToMediaStore(Context context, String filepath,
                                               long createTime) {
        int width = 0, height = 0, duration = 0;
        MediaMetadataRetriever retr = new MediaMetadataRetriever();
        try {
            retr.setDataSource(filepath);
            String videowidth = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String videoheight = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            String videoduration = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            Log.e(TAG, "++++ video width = " + videowidth + ", height = " + videoheight + ", duration = " + videoduration);
            height = Integer.parseInt(videoheight);
            width = Integer.parseInt(videowidth);
            duration = Integer.parseInt(videoduration);
        } catch (Exception e) {
            Log.e(TAG, "++++ video get exception");
            e.printStackTrace();
        } finally {
            try {
                retr.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        insertVideoToMediaStore(context, filepath, createTime, width, height, duration);
    }

    public static void insertImageToMediaStore(Context context, String filepath, long createTime) {
        insertImageToMediaStore(context, filepath, createTime, 0, 0);
    }

    /**
     * Sends the scan request as a file Uri, and only when the file exists.
     */
    public static void scanFile(Context context, String filepath) {
        if (checkFile(filepath)) {
            Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            scanIntent.setData(Uri.fromFile(new File(filepath)));
            context.sendBroadcast(scanIntent);
        }
    }

    /**
     * Builds the fields shared by image and video records. The Images.Media column constants used
     * here name shared media columns, so they also apply to video records. timeWrap is written as
     * both the added and the modified time.
     */
    private static ContentValues initCommonContentValues(String filepath, long timeWrap) {
        ContentValues cv = new ContentValues();
        File f = new File(filepath);
        cv.put(MediaStore.Images.Media.TITLE, f.getName());
        cv.put(MediaStore.Images.Media.DISPLAY_NAME, f.getName());
        cv.put(MediaStore.Images.Media.DATE_MODIFIED, timeWrap);
        cv.put(MediaStore.Images.Media.DATE_ADDED, timeWrap);
        cv.put(MediaStore.Images.Media.DATA, f.getAbsolutePath());
        cv.put(MediaStore.Images.Media.SIZE, f.length());
        return cv;
    }

    /**
     * Inserts into external image storage through the application context's resolver, with
     * orientation set to 0.
     */
    private static void insertImageToMediaStore(Context context, String filepath, long createTime, int width, int height) {
        if (checkFile(filepath)) {
            long timeWrap = getTimeWrap(createTime);
            ContentValues cv = initCommonContentValues(filepath, timeWrap);
            cv.put(MediaStore.Images.Media.DATE_TAKEN, timeWrap);
            int orientation;
            orientation = 0;
            cv.put(MediaStore.Images.Media.ORIENTATION, orientation);
            cv.put(MediaStore.Images.Media.ORIENTATION, orientation);
            // For devices running an Android version above 16, an image media record will
            // have a field for the width and height in pixels.
            if (Build.VERSION.SDK_INT > 16) {
                if (width > 0) {
                    cv.put(MediaStore.Images.Media.WIDTH, 0);
                }
                if (height > 0) {
                    cv.put(MediaStore.Images.Media.HEIGHT, 0);
                }
            }
            // The MIME type is guessed from the file suffix, not from the content.
            String mimeType = getPhotoMimeType(filepath);
            cv.put(MediaStore.Images.Media.MIME_TYPE, mimeType);
            Context newContext = context.getApplicationContext();
            ContentResolver cr = newContext.getContentResolver();
            cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cv);
        }

    }

    /**
     * Duration and pixel sizes are stored only when positive, and pixel sizes only on API levels
     * above 16. The insert uses the given context's resolver.
     */
    private static void insertVideoToMediaStore(Context context, String filepath, long createTime,
                                                int width, int height, long duration) {
        if (checkFile(filepath)) {
            long timeWrap = getTimeWrap(createTime);
            ContentValues cv = initCommonContentValues(filepath, timeWrap);
            cv.put(MediaStore.Video.Media.DATE_TAKEN, timeWrap);
            if (duration > 0) {
                cv.put(MediaStore.Video.Media.DURATION, duration);
            }
            if (Build.VERSION.SDK_INT > 16) {
                if (width > 0) {
                    cv.put(MediaStore.Video.Media.WIDTH, width);
                }
                if (height > 0) {
                    cv.put(MediaStore.Video.Media.HEIGHT, height);
                }
            }
            String mimeType = getVideoMimeType(filepath);
            cv.put(MediaStore.Video.Media.MIME_TYPE, mimeType);

            ContentResolver cr = context.getContentResolver();
            cr.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, cv);
        }
    }

    /**
     * Case-insensitive substring test; for example, a path containing /DCIM/ gives true.
     */
    private static boolean isSystemDcim(String filepath) {
        return filepath.toLowerCase().contains("dcim") || filepath.toLowerCase().contains("camera");
    }

    /**
     * Matches on the lower-cased path suffix. For example, a.PNG gives image/png, and a.webp falls
     * back to image/jpeg.
     */
    private static String getPhotoMimeType(String filepath) {
        filepath = filepath.toLowerCase();
        String mimeType = "";
        if (filepath.endsWith("jpg") || filepath.endsWith("jpeg")) {
            mimeType = "image/jpeg";
        } else if (filepath.endsWith("png")) {
            mimeType = "image/png";
        } else if (filepath.endsWith("gif")) {
            mimeType = "image/gif";
        } else {
            mimeType = "image/jpeg";
        }
        return mimeType;
    }

    /**
     * For example, a.3GP gives video/3gp, and a.mkv falls back to video/mp4.
     */
    private static String getVideoMimeType(String filepath) {
        filepath = filepath.toLowerCase();
        String mimeType = "";
        if (filepath.endsWith("mp4") || filepath.endsWith("mpeg4")) {
            mimeType = "video/mp4";
        } else if (filepath.endsWith("3gp")) {
            mimeType = "video/3gp";
        } else {
            mimeType = "video/mp4";
        }
        return mimeType;
    }


    /**
     * For example, 0 or -1 becomes the current time in milliseconds.
     */
    private static long getTimeWrap(long timestamp) {
        return timestamp > 0 ? timestamp : System.currentTimeMillis();
    }

    /**
     * Logs the outcome either way; a null path throws from the File constructor.
     */
    private static boolean checkFile(String filepath) {
        File f = new File(filepath);
        boolean isExist = f.exists();
        if (!isExist) {
            Log.e(TAG, "文件不存在 path = " + filepath);
        } else {
            Log.e(TAG, "文件存在");
        }
        return isExist;
    }
}
