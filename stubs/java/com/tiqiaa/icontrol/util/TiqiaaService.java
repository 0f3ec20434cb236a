// Stand-in for the Tiqiaa IR SDK (not served): the app only initialises it.
package com.tiqiaa.icontrol.util;

import android.content.Context;

public class TiqiaaService {
    public static void init(Context context, byte[] appKey) {
    }

    public static void enableTestMode() {
    }
}
