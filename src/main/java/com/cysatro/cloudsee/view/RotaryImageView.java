package com.cysatro.cloudsee.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's pan/tilt pad (com.cyvevio.client.view.view.RotaryImageView) under the name the camera
 * screens use; its PART and OnTouchListener are the same types.
 */
public class RotaryImageView extends com.cyvevio.client.view.view.RotaryImageView {

    public RotaryImageView(Context context) {
        super(context);
    }

    public RotaryImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RotaryImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
