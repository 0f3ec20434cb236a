// Stand-in for Alibaba's mobile analytics (MAN, not served): no data leaves the app.
package com.alibaba.sdk.android.man;

import android.app.Application;
import android.content.Context;

public class MANAnalytics {
    public void turnOnDebug() {
    }

    public void init(Application application, Context context) {
    }
}
