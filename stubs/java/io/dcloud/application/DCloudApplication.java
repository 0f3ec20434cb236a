// Stand-in for DCloud's 5+ runtime (not served): the Application base class the runtime requires.
package io.dcloud.application;

import android.app.Application;
import android.content.Context;

public class DCloudApplication extends Application {
    private static Context appContext;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        appContext = base;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /** The application's context, for the runtime's own helpers. */
    public static Context getContext() {
        return appContext;
    }
}
