// Stand-in for the Jovision CloudSEE SDK (not served): the folders the camera SDK writes to.
package com.jovision;

import android.os.Environment;

import java.io.File;

public class AppConsts {
    public static final String SD_CARD_PATH = Environment.getExternalStorageDirectory().getPath() + File.separator;
    public static final String APP_PATH = SD_CARD_PATH + "CloudSEE" + File.separator;
    public static final String LOG_PATH = APP_PATH + "log" + File.separator;
    public static final String CAPTURE_PATH = APP_PATH + "capture" + File.separator;
    public static final String VIDEO_PATH = APP_PATH + "video" + File.separator;
    public static final String DOWNLOAD_PATH = APP_PATH + "download" + File.separator;
}
