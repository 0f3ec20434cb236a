// Stand-in for DCloud's 5+ runtime (not served): its image loader, which nothing here uses.
package io.dcloud.common.util;

import android.content.Context;

public class ImageLoaderUtil {
    public static void initImageLoaderL(Context context) {
    }
}
