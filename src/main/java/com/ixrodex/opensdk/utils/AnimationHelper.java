package com.ixrodex.opensdk.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loads animation frames from the app's assets.
 */
public class AnimationHelper {
    private static AnimationHelper instance;
    private final Context context;

    private AnimationHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized AnimationHelper getInstance(Context context) {
        if (instance == null) {
            instance = new AnimationHelper(context);
        }
        return instance;
    }

    /** Returns null when the asset is missing or is no image. */
    public Bitmap loadFromAsset(String path) {
        try (InputStream in = context.getAssets().open(path)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }
}
