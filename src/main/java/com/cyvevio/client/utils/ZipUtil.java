/*
 * Extracts a zip archive into a folder entry by entry, streaming each file out through an 8 KB
 * buffer.
 */
package com.cyvevio.client.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtil {

    /**
     * Extracts every entry of zipFile below folderPath. Throws on any failure, and on an entry
     * whose path would leave folderPath.
     */
    public static void UnZipFolder(String zipFile, String folderPath) throws Exception {
        File folder = new File(folderPath).getCanonicalFile();
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zipFile))) {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File target = new File(folder, entry.getName()).getCanonicalFile();
                // Both paths are canonical, so .. segments and symbolic links are resolved before
                // the test. The appended separator stops a sibling such as /out2 from passing for
                // /out, and an entry that resolves to the folder itself also fails.
                if (!target.getPath().startsWith(folder.getPath() + File.separator)) {
                    throw new IOException("zip entry outside target folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // Entries may come without their directory entries, so the parent directory is
                // created for every file.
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
        // On a ZipInputStream, -1 marks the end of the current entry, not of the archive, so the
        // next getNextEntry continues with the following entry.
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
    }
}
