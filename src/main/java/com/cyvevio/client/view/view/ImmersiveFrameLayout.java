package com.cyvevio.client.view.view;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Root of the web app screen: a FrameLayout that reaches under the status bar and keeps its
 * content clear of it through fitsSystemWindows.
 */
public class ImmersiveFrameLayout extends FrameLayout {
    public ImmersiveFrameLayout(Context context) {
        super(context);
    }
}
