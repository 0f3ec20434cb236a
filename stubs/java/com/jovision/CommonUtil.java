// Stand-in for the Jovision CloudSEE SDK (not served): file helpers.
package com.jovision;

import java.io.File;
import java.io.IOException;

public class CommonUtil {
    public static void createDirectory(String path) throws IOException {
        File dir = new File(path);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + path);
        }
    }
}
