// Stand-in for DCloud's 5+ runtime (not served): the "Zip" feature (plus.zip). compress
// [src, zipFile, callbackId] packs a file or folder, decompress [zipFile, targetFolder, callbackId]
// unpacks, both with java.util.zip on a worker thread; success answers "", failure {code,message}.
// Paths are the page's: _doc/, _downloads/, _documents/ are folders of the app, others are files.
package io.dcloud.feature.pdr;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.util.JSUtil;
import io.dcloud.common.util.PdrUtil;
import io.dcloud.common.util.ThreadPool;

public class ZipFeature {

    public String execute(final IWebview pWebview, final String action, final String[] params) {
        ThreadPool.self().addThreadTask(new Runnable() {
            @Override
            public void run() {
                String callbackId = params.length > 2 ? params[2] : "";
                try {
                    Context context = pWebview.getActivity();
                    if (PdrUtil.isEquals(action, "compress")) {
                        compress(file(context, params[0]), file(context, params[1]));
                    } else if (PdrUtil.isEquals(action, "decompress")) {
                        decompress(file(context, params[0]), file(context, params[1]));
                    } else {
                        a.a(pWebview, callbackId, "unknown action " + action, -1);
                        return;
                    }
                    JSUtil.execCallback(pWebview, callbackId, "", JSUtil.OK, false);
                } catch (Exception e) {
                    a.a(pWebview, callbackId, String.valueOf(e.getMessage()), -1);
                }
            }
        });
        return null;
    }

    /** The file a page path names. */
    static File file(Context context, String path) {
        if (path.startsWith("file://")) {
            return new File(path.substring("file://".length()));
        }
        // Only these three roots are mapped here; a "_www/" path, which the 5+ runtime resolves to
        // the web app's own installed files, is not matched and falls through to a plain File,
        // relative to the process's working directory.
        String[] roots = {"_doc/", "_downloads/", "_documents/"};
        for (String root : roots) {
            if (path.startsWith(root)) {
                return new File(new File(context.getFilesDir(), root.substring(1, root.length() - 1)), path.substring(root.length()));
            }
        }
        return new File(path);
    }

    private static void compress(File src, File zipFile) throws IOException {
        if (!src.exists()) {
            throw new IOException("no such file " + src);
        }
        if (zipFile.getParentFile() != null) {
            zipFile.getParentFile().mkdirs();
        }
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile))) {
            if (src.isDirectory()) {
                addFolder(out, src, "");
            } else {
                addFile(out, src, src.getName());
            }
        }
    }

    private static void addFolder(ZipOutputStream out, File folder, String prefix) throws IOException {
        File[] children = folder.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                out.putNextEntry(new ZipEntry(prefix + child.getName() + "/"));
                out.closeEntry();
                addFolder(out, child, prefix + child.getName() + "/");
            } else {
                addFile(out, child, prefix + child.getName());
            }
        }
    }

    private static void addFile(ZipOutputStream out, File file, String name) throws IOException {
        out.putNextEntry(new ZipEntry(name));
        try (InputStream in = new FileInputStream(file)) {
            copy(in, out);
        }
        out.closeEntry();
    }

    private static void decompress(File zipFile, File folder) throws IOException {
        File root = folder.getCanonicalFile();
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zipFile))) {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File target = new File(root, entry.getName()).getCanonicalFile();
                if (!target.getPath().startsWith(root.getPath() + File.separator)) {
                    throw new IOException("entry outside the target folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                target.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(target)) {
                    copy(in, out);
                }
            }
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
    }
}
