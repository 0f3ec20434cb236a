/*
 * Writes everything an input stream yields into a file, first creating any missing parent folders
 * and truncating a file that already exists. The bytes pass through an 8 KB buffer, and the output
 * is closed through IoUtils.closeQuietly whether the copy finishes or fails.
 */
package com.galdarix.library.common.io;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    /** Copies the stream into the file, making its folder; the stream is left open. */
    public static void copy(InputStream in, File file) throws IOException {
        File parent = file.getParentFile();
        // A null parent means a bare file name, so no folder is made; if mkdirs fails, the copy
        // stops before the file is opened.
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            throw new IOException("can not make " + parent);
        }
        OutputStream out = new FileOutputStream(file);
        // On a read or write failure the exception propagates, and the bytes written so far stay
        // in the file.
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            IoUtils.closeQuietly(out);
        }
    }
}
