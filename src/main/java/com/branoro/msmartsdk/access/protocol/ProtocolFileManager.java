/*
 * Prepares the Lua script files that LuaManager loads. On first use it copies every file under the
 * app's "lua" assets folder into LuaManager's script directory, then records the copy in
 * SDKContext so later starts skip it. The version and delete helpers pass straight through to
 * LuaManager.
 */
package com.branoro.msmartsdk.access.protocol;

import android.content.Context;
import android.content.res.AssetManager;

import com.branoro.msmartsdk.access.SDKContext;
import com.branoro.msmartsdk.access.protocol.lua.LuaManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ProtocolFileManager {
    private static ProtocolFileManager protocolFileManager;

    private ProtocolFileManager() {
    }

    public static ProtocolFileManager getInstance() {
        if (protocolFileManager == null) {
            protocolFileManager = new ProtocolFileManager();
        }
        return protocolFileManager;
    }

    /**
     * Call this before any device encoding, because LuaManager only looks for scripts in its file
     * directory.
     */
    public void initialize(Context context) {
        if (!SDKContext.getInstance().isCopied()) {
            AssetManager asset = context.getAssets();
            try {
                String[] fileNames = asset.list("lua");
                File soDir = LuaManager.getInstance().getLuaFileDir();
                // Each asset overwrites a file of the same name already in the directory.
                for (String fileName : fileNames) {
                    InputStream is = asset.open("lua" + File.separator + fileName);
                    OutputStream os = new FileOutputStream(new File(soDir, fileName));
                    copyStream(is, os);
                }
                // The flag is set only after every file has been copied; an IOException leaves it
                // unset, so the next initialize call copies again.
                SDKContext.getInstance().setCopied(true);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * It returns true only when one of two matching script versions was deleted; see
     * LuaManager.deleteOldLuaFile.
     */
    public boolean deleteOldLuaFile(String applicanceCode){
        return LuaManager.getInstance().deleteOldLuaFile(applicanceCode);
    }

    /**
     * It returns 0 when no script matches or the name's version field is not a number.
     */
    public int getLuaFileVersion(String deviceType){
        return LuaManager.getInstance().getLuaFileVersion(deviceType);
    }

    /**
     * Copies in 1024-byte chunks until read returns 0 or less. Both streams are closed here, so
     * callers must not use them afterwards. A read or write error is passed on to the caller.
     */
    private static void copyStream(InputStream is, OutputStream os) throws IOException {
        int bytesRead;
        byte[] buffer = new byte[1024];
        try {
            while ((bytesRead = is.read(buffer)) > 0) {
                os.write(buffer, 0, bytesRead);
            }
            is.close();
            os.close();
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
    }
}
