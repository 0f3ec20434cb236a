/*
 * Frame layout that consumes the back key whenever a back listener is set and calls the listener
 * once per press, on release.
 */
package com.common.util.view;

import android.content.Context;
import android.view.KeyEvent;
import android.widget.FrameLayout;

/**
 * FrameLayout that reports the back key (on key up, while it has focus) to its listener.
 */
public class BackFrameLayout extends FrameLayout {

    private OnBackListener mOnBackListener;

    public BackFrameLayout(Context context) {
        super(context);
    }

    public void setOnBackListener(OnBackListener listener) {
        this.mOnBackListener = listener;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Both down and up are consumed, so nothing else handles the press. Without a listener,
        // the key goes through the normal dispatch.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && mOnBackListener != null) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                mOnBackListener.onBack();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    public interface OnBackListener {
        void onBack();
    }
}
