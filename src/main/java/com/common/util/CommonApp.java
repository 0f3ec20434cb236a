package com.common.util;

import android.app.Application;

/**
 * Base Application of the camera module.
 */
public class CommonApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
