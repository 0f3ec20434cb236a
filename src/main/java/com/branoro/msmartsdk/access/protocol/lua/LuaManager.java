/*
 * Runs the per-device Lua scripts that turn JSON into device bytes and bytes back into JSON. For
 * each device sub type it finds the newest matching script file in the app's files directory and
 * decodes it with the app key. It then loads the script into a LuaState, which stays cached by sub
 * type. Encoding calls the script's global jsonToData and decoding calls dataToJson, with each
 * call locked on its state. The file helpers pick, version and prune scripts by the numeric
 * version at the end of their names.
 */
package com.branoro.msmartsdk.access.protocol.lua;

import com.branoro.msmartsdk.access.SDKContext;
import com.branoro.msmartsdk.common.utils.EncodeAndDecodeUtils;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.Util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.concurrent.ConcurrentHashMap;

import unnamed.LuaFileFilter;
import unnamed.OldLuaFileFilter;

public class LuaManager {
    private static LuaManager luaManager;
    /**
     * Keys are sub type strings such as "AC"; deleteLuaState removes entries by the same
     * upper-case hex form.
     */
    private ConcurrentHashMap<String, LuaState> luaStates = new ConcurrentHashMap<String, LuaState>();

    private LuaManager() {
    }

    public static LuaManager getInstance() {
        if (luaManager == null) {
            luaManager = new LuaManager();
        }
        return luaManager;
    }

    /**
     * According to the device type to create Lua virtual machine
     *
     * @param sn device type whose Lua script is loaded
     * @return the cached or newly created LuaState, or null if no Lua script file is found
     */
    public synchronized LuaState createLuaState(String sn) {
        LuaState luaState = null;

        // A cached state is returned as is, even when its script failed to load earlier, so a
        // changed script file only takes effect after deleteLuaState.
        if (luaStates.containsKey(sn)) {
            luaState = luaStates.get(sn);
        } else {
            String luaStr = getEncryptLuaScript(sn);

            if (luaStr != null) {
                luaState = new LuaState();
                luaState.openlibs();

                // The file text is decoded with EncodeAndDecodeUtils.daesWithKey and the SDK app
                // key before it runs; a failed run only dumps the stack, and the state is still
                // cached.
                if (!luaState.doString(EncodeAndDecodeUtils.getInstance().daesWithKey(luaStr, SDKContext.getInstance().getAppKey()))) {
                    luaState.dumpStack();
                } else {
                    LogUtils.d("LuaManager", "Create LuaState Success, DeviceType :" + sn);
                }

                luaStates.put(sn, luaState);
            }
        }

        return luaState;
    }

    public synchronized void deleteLuaState(int applianceCode) {
        // States are kept under the sub type in upper-case hex, so 0xAC is removed as "AC".
        String sn = String.format("%02X", applianceCode);
        if (luaStates.containsKey(sn)) {
            luaStates.remove(sn);
        }
    }

    /**
     * It hands the request JSON to the script's jsonToData and reads the single returned string as
     * hex. For example, "AA0102" becomes the bytes 0xAA 0x01 0x02. It returns null when no script
     * is found or the call fails.
     */
    public byte[] encodeJsonToByte(String deviceSubType, String json) {
        LogUtils.d("LuaManager", "The " + "encodeJsonToByte" + " request json:" + json);

        byte[] rt = null;
        LuaState luaState = createLuaState(deviceSubType);
        if (luaState != null) {
            long time = System.currentTimeMillis();
            String rs;
            // A LuaState has one value stack, so the lock keeps the get, push, call and pop steps
            // of two threads from mixing on the same state.
            synchronized (luaState) {
                luaState.getGlobal("jsonToData");
                luaState.pushString(json);
                if (luaState.pcall(1, 1)) {
                    rs = luaState.tostring(-1);
                    // Popping the result leaves the stack as it was before the call, so the next
                    // call starts clean.
                    luaState.pop(1);
                } else {
                    luaState.dumpStack();
                    return rt;
                }
            }
            LogUtils.d("LuaManager", "The process time:" + (System.currentTimeMillis() - time));
            LogUtils.d("LuaManager", "The " + "encodeJsonToByte" + " response byte[]:" + Util.bytesToSpaceHexString(Util.hexStringToBytes(rs)));

            return Util.hexStringToBytes(rs);
        }

        return null;
    }

    /**
     * Same call pattern as encodeJsonToByte, but with dataToJson, and the returned string is given
     * back unchanged as JSON; null means no script or a failed call.
     */
    public String decodeByteToJson(String deviceSubType, String json) {
        LogUtils.d("LuaManager", "The " + "decodeByteToJson" + " request json:" + json);

        String rt = null;
        LuaState luaState = createLuaState(deviceSubType);
        if (luaState != null) {
            long time = System.currentTimeMillis();
            synchronized (luaState) {
                luaState.getGlobal("dataToJson");
                luaState.pushString(json);
                if (luaState.pcall(1, 1)) {
                    rt = luaState.tostring(-1);
                    luaState.pop(1);
                } else {
                    luaState.dumpStack();
                    return rt;
                }
            }
            LogUtils.d("LuaManager", "The process time:" + (System.currentTimeMillis() - time));
            LogUtils.d("LuaManager", "The " + "decodeByteToJson" + " response json:" + rt);
        }

        return rt;
    }

    /**
     * Only the first two files the filter returns are compared, and the one with the lower version
     * is deleted. For example, versions 3 and 5 delete the 3 file, and equal versions delete
     * files[0]. Fewer than two matches delete nothing and return false.
     */
    public boolean deleteOldLuaFile(String deviceSubType){
        boolean deleted = false;
        File file = null;
        File[] files = getLuaFileDir().listFiles(new OldLuaFileFilter(this, deviceSubType));
        if (files.length > 1) {
            if (parseFileVersion(files[0].getName()) > parseFileVersion(files[1].getName())) {
                file = files[1];
            } else {
                file = files[0];
            }
        }

        if (file != null && file.exists()) {
            file.delete();
            deleted = true;
        }
        return deleted;
    }

    public int getLuaFileVersion(String deviceType){
        int version = 0;
        File luaFile = findLuaFile(deviceType);
        if (luaFile != null) {
            String fileName = luaFile.getName();
            // Expects '_'-separated names with the version as the last field. A non-numeric field
            // leaves the version at 0.
            String substr = fileName.substring(0, fileName.indexOf(".lua"));
            LogUtils.d("LuaManager", "The name is :" + substr);
            String[] elements = substr.split("_");
            try {
                version = Integer.parseInt(elements[elements.length - 1]);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return version;
    }

    /**
     * For example, "ac" gives "T_0000_AC_"; the sub type is upper-cased so the prefix matches the
     * upper-case names used elsewhere.
     */
    public static String buildLuaTagPrefix(String deviceSubType){
        StringBuilder builder = new StringBuilder();
        builder.append("T_0000_").append(deviceSubType.toUpperCase()).append("_");
        return builder.toString();
    }

    public String getLuaFilePath(String deviceType) {
        File file = findLuaFile(deviceType);
        return file != null ? file.getAbsolutePath() : null;
    }

    /**
     * Reads two hex characters per byte, so an odd trailing character is dropped. For example,
     * "0aFF" gives {0x0A, -1}. Any pair that is not hex makes the whole result null.
     */
    public static byte[] parseHexStr2Byte(String hexStr) {
        int len = hexStr.length() / 2;

        byte[] bs = new byte[len];
        int i = 0;

        int j;
        try {
            for (; i < len; ++i) {
                j = i * 2;
                String temp = hexStr.substring(j, j + 2);
                byte b = (byte) Integer.parseInt(temp, 16);
                bs[i] = b;
            }
        } catch (Exception e) {
            e.printStackTrace();
            bs = null;
        }

        return bs;
    }

    /**
     * Lines are joined without line breaks, so the decoded text depends on the file holding no
     * separators it needs. Any read error returns null, the same as a missing file.
     */
    public String getEncryptLuaScript(String deviceSubType) {
        File file = findLuaFile(deviceSubType);

        if (file != null) {
            BufferedReader bufferedReader = null;
            try {
                FileReader fileReader = new FileReader(file);
                bufferedReader = new BufferedReader(fileReader);
                StringBuilder sb = new StringBuilder();
                String line = bufferedReader.readLine();

                while (line != null) {
                    sb.append(line);
                    line = bufferedReader.readLine();
                }

                return sb.toString();
            } catch (Exception e) {
            } finally {
                if (bufferedReader != null) {
                    try {
                        bufferedReader.close();
                    } catch (Exception ignored) {
                    }
                }
            }
        }

        return null;
    }

    /**
     * This is the app's internal files directory, the place ProtocolFileManager copies the asset
     * scripts to.
     */
    public File getLuaFileDir() {
        File file = SDKContext.getInstance().getContext().getFilesDir();
        return file;
    }

    /**
     * This logs every file in the directory, not only the Lua scripts.
     */
    public void dumpFiles() {
        for (File file : getLuaFileDir().listFiles()) {
            LogUtils.d("LuaManager", "--->lua file:" + file.getAbsolutePath());
        }
    }

    /**
     * Among the files the filter accepts, it keeps the one with the highest parsed version; on
     * equal versions the earlier file in listing order wins. It returns null when nothing matches.
     */
    private File findLuaFile(String deviceSubType) {
        File file = null;
        File[] files = getLuaFileDir().listFiles(new LuaFileFilter(this, deviceSubType));

        if (files != null && files.length != 0) {
            if (files.length == 1) {
                file = files[0];
            } else {
                file = files[0];
                for(int i = 1; i < files.length; ++i) {
                    if (parseFileVersion(files[i].getName()) > parseFileVersion(file.getName())) {
                        file = files[i];
                    }
                }
            }
        }

        return file;
    }

    // The version is the number between the last '_' and the first '.' of the file name
    private static int parseFileVersion(String fileName) {
        int version = 0;
        // For example, "T_0000_AC_7.lua" gives "7". A name with no '.' or with its first '.'
        // before the last '_' makes substring throw, and that exception is not caught here.
        String substr = fileName.substring(fileName.lastIndexOf("_") + 1, fileName.indexOf("."));

        try {
            version = Integer.parseInt(substr);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        return version;
    }
}
