/*
 * Installs the card plugin files onto device storage and loads the default card colors from them.
 * initialize picks the SD card path, or the data path if no SD card is available. It joins that
 * with the given folder into PLUGIN_FILE_PATH and starts PluginInitTask in the background. The
 * task copies card_base.zip out of assets and unpacks it, unpacks two more bundles whose folders
 * are absent, and parses base/cardbg.properties as JSON into four two-entry color arrays. The file
 * helpers rely on the static context and path that initialize sets, so it must run first.
 */
package com.branoro.msmartsdk.b2blibs.viewmodel;

import android.content.Context;
import android.os.AsyncTask;

import com.branoro.msmartsdk.b2blibs.common.SdCardUtil;
import com.branoro.msmartsdk.common.utils.LogUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class PluginVM {


    /**
     * Keys looked up in the JSON of base/cardbg.properties; each names an array whose first two
     * entries fill the matching color pair.
     */
    public static final String KEY_CARD_TIP = "card_tip";
    public static final String KEY_CARD_ERROR = "card_error";
    public static final String KEY_CARD_DISCONNECT = "card_disconnect";
    public static final String KEY_CARD_CLOSE = "card_close";


    private static final String tag = PluginVM.class.getSimpleName();

    /**
     * Set by initialize and used by copyFileToPath to open assets; before that it is null and the
     * copy throws an uncaught NullPointerException.
     */
    private static Context context;

    //assets文件夹下 插件名字
    private static String cardBaseZipName = "card_base.zip";

    //sdcard 根路径
    private static String storageRoot;

    /**
     * Folder name under the storage root, as passed to initialize.
     */
    private static String pluginFolder;
    //泛型H5 在线卡片 默认html文件名字（相对路径）
    public  static  String DEFAULT_ONLINE_HTML_NAME = "card2.html";
    //泛型H5 离线卡片 默认html文件名字（相对路径）
    public  static  String DEFAULT_OFFLINE_HTML_NAME = "cardDisconnect2.html";

    //泛型H5 控制页面 默认html文件名字（相对路径）
    public  static  String DEFAULT_CONTROL_PAGE_HTML_NAME = "controlPanel.html";

    //插件根路径
    public static String PLUGIN_FILE_PATH;

    //    卡片默认颜色
    private volatile String[] cardTipColor;
    /**
     * Each array is replaced whole by the init task and never changed in place; volatile lets
     * other threads see the new array. All four stay null until the color file parses.
     */
    private volatile String[] cardErrorColor;
    private volatile String[] cardDisconnectColor;
    private volatile String[] cardCloseColor;

    /**
     * Created when the class loads, so getInstance never returns null, but nothing is set up until
     * initialize runs.
     */
    private static PluginVM instance = new PluginVM();

    public static PluginVM getInstance() {
        return instance;
    }

    private PluginVM() {

    }

    public void initialize(Context context, String pluginFolder) {

        PluginVM.context = context;

        PluginVM.pluginFolder = pluginFolder;

        storageRoot = SdCardUtil.isSdCardAvailable() ? SdCardUtil.getNormalSDCardPath() : SdCardUtil.getDataPath();

        // Example: root "/sdcard" and folder "plugins" give "/sdcard/plugins/"; the trailing
        // separator lets later code append file names directly.
        PLUGIN_FILE_PATH = String.format("%s%s%s%s", storageRoot, File.separator, PluginVM.pluginFolder, File.separator);

        // AsyncTask.execute must be called on the main thread and returns at once, so colors and
        // files may still be missing right after initialize.
        new PluginInitTask().execute();
    }

    /**
     * This getter and the three below return null until the init task has parsed the color file;
     * an entry is null when its key was missing.
     */
    public String[] getCardTipColor() {
        return cardTipColor;
    }

    public String[] getCardErrorColor() {
        return cardErrorColor;
    }

    public String[] getCardDisconnectColor() {
        return cardDisconnectColor;
    }

    public String[] getCardCloseColor() {
        return cardCloseColor;
    }

    /**
     * zip解压功能
     *
     * @param zipFile      解压文件
     * @param folderToPath 解压目标文件夹
     */
    public boolean UnZipFolder(String zipFile, String folderToPath) {
        // Errors are printed and give false. A failure part-way leaves earlier entries extracted.
        ZipInputStream Zin = null;
        try {
            FileOutputStream Bout;
            Zin = new ZipInputStream(new FileInputStream(zipFile));
            ZipEntry entry = null;
            while ((entry = Zin.getNextEntry()) != null) {
                String entryName = entry.getName();
                if (entry.isDirectory()) {
                    // Directory names end with '/', which the substring drops: "img/" becomes
                    // folderToPath + "/img".
                    File desDir = new File(folderToPath + File.separator + entryName.substring(0, entryName.length() - 1));
                    // Names such as "../x" resolve outside the target and are skipped, while later
                    // entries are still processed.
                    if (!isInsideFolder(folderToPath, desDir)) {
                        LogUtils.e(tag, String.format("skip zip entry outside target folder: %s", entryName));
                        continue;
                    }
                    desDir.mkdirs();
                    continue;
                }
                File desFile = new File(folderToPath + File.separator + entryName);
                if (!isInsideFolder(folderToPath, desFile)) {
                    LogUtils.e(tag, String.format("skip zip entry outside target folder: %s", entryName));
                    continue;
                }
                // Parent folders are not made here, so a file's folder must already exist or come
                // from an earlier directory entry; otherwise createNewFile throws and the call
                // returns false. An existing file is truncated and overwritten.
                desFile.createNewFile();
                Bout = new FileOutputStream(desFile);
                byte[] buffer = new byte[1024];

                int readCount = -1;
                while ((readCount = Zin.read(buffer)) != -1) {
                    Bout.write(buffer, 0, readCount);
                    Bout.flush();
                }
                Bout.close();


            }
            Zin.close();
            return true;

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (Zin != null) {
                try {
                    Zin.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * Compares canonical paths, so "..", "." and symbolic links are resolved first. Example:
     * folder "/d/p" and entry "../x" give "/d/x", which lacks the prefix "/d/p/". The added
     * separator also stops "/d/pother" from matching "/d/p".
     */
    private static boolean isInsideFolder(String folderPath, File file) throws IOException {
        String base = new File(folderPath + File.separator).getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base += File.separator;
        }
        String target = file.getCanonicalPath();
        // The second test accepts the target folder itself, whose canonical path has no trailing
        // separator.
        return target.startsWith(base) || (target + File.separator).equals(base);
    }

    /**
     * assets文件夹内assetName文件内容copy到filePath路径
     *
     * @param assetName assets文件夹内文件
     * @param filePath  目标路径
     */
    public void copyFileToPath(String assetName, String filePath) {
        // Overwrites filePath with the asset's bytes in 1 KB chunks. Errors are only logged, so
        // callers see a failure only as a missing or short file.
        OutputStream os;
        try {
            os = new FileOutputStream(filePath);
            InputStream is = context.getAssets().open(assetName);
            int byteCount;
            byte[] bytes = new byte[1024];
            byteCount = is.read(bytes);
            // read returns -1 at the end of the asset, which ends the loop.
            while (byteCount > 0) {
                os.write(bytes, 0, byteCount);
                byteCount = is.read(bytes);
            }
            os.flush();
            is.close();
            os.close();

        } catch (FileNotFoundException e) {
            LogUtils.e(tag, e.getMessage());
        } catch (IOException e) {
            LogUtils.e(tag, e.getMessage());
        }
    }

    /**
     * The empty ".nomedia" file makes the Android media scanner skip the folder. The init task
     * also treats it as the mark of a finished base install. An existing file is left alone.
     */
    public void createNoMediaFolder(String folder) {
        File nomedia = new File(folder, ".nomedia");
        if (nomedia.exists()) {
            return;
        } else {
            try {
                nomedia.createNewFile();
            } catch (IOException e) {
                LogUtils.e(tag, e.getMessage());
            }
        }
    }


    /**
     * 泛型Html 读取卡片 背景色配置文件
     *
     * @param applianceType 实际sdk 的设备类型值
     * @return 属性文件
     */
    public String getPluginCardBackgroundFile(String applianceType) {
        // applianceType needs at least four characters, or substring throws. Example: "0xac"
        // yields "ac", then "0xAC", then PLUGIN_FILE_PATH + "T0xAC/cardbg.properties".
        String filenameTemp = applianceType.substring(2, 4);
        String filename = String.format("0x%s", filenameTemp.toUpperCase());

        String cardbgFilePath = String.format("%s%s%s%s%s", PLUGIN_FILE_PATH, "T", filename, File.separator, "cardbg.properties");
        return readPropertiesFile(cardbgFilePath);
    }

    /**
     * Returns the whole file with "\n" after every line. It returns "" for a directory or a
     * missing file, and the lines read so far on a read error.
     */
    public String readPropertiesFile(String path) {

        String result = "";

        File file = new File(path);
        if (file.isDirectory()) {
            LogUtils.e(tag, "The File doesn't not exist.");
        } else {
            try {
                InputStream in = new FileInputStream(file);
                InputStreamReader inReader = new InputStreamReader(in);
                BufferedReader bufReader = new BufferedReader(inReader);
                String line = null;
                while ((line = bufReader.readLine()) != null) {
                    result += line + "\n";
                }
                in.close();
                return result;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }


    final class PluginInitTask extends AsyncTask {
        @Override
        protected final Object doInBackground(Object[] p1) {
            File rootFolder = new File(PLUGIN_FILE_PATH);
            // The base bundle is unpacked until one extraction succeeds: ".nomedia" is made only
            // then, so a folder left by a failed start is filled at the next one.
            if (!new File(PLUGIN_FILE_PATH, ".nomedia").exists()) {
                LogUtils.d(tag, String.format("create root folder = %s", PLUGIN_FILE_PATH));
                rootFolder.mkdirs();

                LogUtils.d(tag, "start init card base");
                copyFileToPath(cardBaseZipName, String.format("%s%s", PLUGIN_FILE_PATH, cardBaseZipName));
                if (UnZipFolder(String.format("%s%s", PLUGIN_FILE_PATH, cardBaseZipName), PLUGIN_FILE_PATH)) {
                    createNoMediaFolder(PLUGIN_FILE_PATH);
                }
            }



            // Nothing here copies this zip, so it must already be in the plugin folder. If it is
            // absent, UnZipFolder prints the error and returns false, and the result is ignored.
            // Since the folder still does not exist, the next start tries again.
            File zipFile = new File(String.format("%s%s", PLUGIN_FILE_PATH, "0x10"));
            if (!zipFile.exists()) {
                LogUtils.d(tag, "start init plugin:0x10");
                UnZipFolder(String.format("%s%s", PLUGIN_FILE_PATH, "0x10.zip"), PLUGIN_FILE_PATH);
            }

            File zipFileT0xFA = new File(String.format("%s%s", PLUGIN_FILE_PATH, "T0xFA"));
            if (!zipFileT0xFA.exists()) {
                LogUtils.d(tag, "start init plugin:T0xFA");
                UnZipFolder(String.format("%s%s", PLUGIN_FILE_PATH, "T0xFA.zip"), PLUGIN_FILE_PATH);
            }

            LogUtils.d(tag, "start setCardDefaultColor");

           // If the file is missing, "" reaches the JSONObject constructor, which throws, so the
           // colors stay null.
           String json = readPropertiesFile(String.format("%s%s", PLUGIN_FILE_PATH, "base/cardbg.properties"));

            try {
                JSONObject jsonObject = new JSONObject(json);

                //初始化卡片默认颜色
                String[] cardCloseColor = new String[2];
                // getJSONArray throws when the value is not an array, which skips all four
                // assignments below. optString gives "" for an index the array lacks.
                if (jsonObject.has(KEY_CARD_CLOSE)) {
                    cardCloseColor[0] = jsonObject.getJSONArray(KEY_CARD_CLOSE).optString(0);
                    cardCloseColor[1] = jsonObject.getJSONArray(KEY_CARD_CLOSE).optString(1);
                }
                String[] cardDisconnectColor = new String[2];
                if (jsonObject.has(KEY_CARD_DISCONNECT)) {
                    cardDisconnectColor[0] = jsonObject.getJSONArray(KEY_CARD_DISCONNECT).optString(0);
                    cardDisconnectColor[1] = jsonObject.getJSONArray(KEY_CARD_DISCONNECT).optString(1);
                }
                String[] cardErrorColor = new String[2];
                if (jsonObject.has(KEY_CARD_ERROR)) {
                    cardErrorColor[0] = jsonObject.getJSONArray(KEY_CARD_ERROR).optString(0);
                    cardErrorColor[1] = jsonObject.getJSONArray(KEY_CARD_ERROR).optString(1);
                }
                String[] cardTipColor = new String[2];
                if (jsonObject.has(KEY_CARD_TIP)) {
                    cardTipColor[0] = jsonObject.getJSONArray(KEY_CARD_TIP).optString(0);
                    cardTipColor[1] = jsonObject.getJSONArray(KEY_CARD_TIP).optString(1);
                }
                // Assigned only after every key has parsed, so the four fields change together or
                // not at all.
                PluginVM.this.cardCloseColor = cardCloseColor;
                PluginVM.this.cardDisconnectColor = cardDisconnectColor;
                PluginVM.this.cardErrorColor = cardErrorColor;
                PluginVM.this.cardTipColor = cardTipColor;

                LogUtils.d(tag, " setCardDefaultColor  finished");

            } catch (JSONException e) {
                LogUtils.e(tag, e.getMessage());
            }

            LogUtils.d(tag, "init success!");

            return null;
        }
    }
}
