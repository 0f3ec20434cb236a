/*
 * Detects the soft keyboard on one activity window by listening to global layout changes of its
 * decor view and measuring how much of the window bottom is hidden. addOnKeyBordStateListener
 * stores the single listener and registers the layout callback, and removeOnKeyBordStateListener
 * unregisters it. The listener hears only transitions: show, with the hidden height, or hide.
 */
package com.common.util.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Tells when the soft keyboard shows or hides, from how much of the window stays visible.
 */
public class KeyBordStateUtil {

    public interface onKeyBordStateListener {
        void onSoftKeyBoardShow(int keyBoardHeight);

        void onSoftKeyBoardHide();
    }

    private final View mRootView;
    private onKeyBordStateListener mListener;
    /**
     * Last state seen, so repeated layouts in the same state are not reported again.
     */
    private boolean mShown = false;

    private final ViewTreeObserver.OnGlobalLayoutListener mLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            Rect visible = new Rect();
            mRootView.getWindowVisibleDisplayFrame(visible);
            int height = mRootView.getRootView().getHeight();
            // Height of the window below the visible frame, for example 1920 - 1100 = 820.
            int hidden = height - visible.bottom;
            // more than a quarter of the window covered is taken as the keyboard
            boolean shown = hidden > height / 4;
            // Example: 820 > 1920 / 4 = 480, so the keyboard counts as shown.
            if (shown != mShown && mListener != null) {
                if (shown) {
                    mListener.onSoftKeyBoardShow(hidden);
                } else {
                    mListener.onSoftKeyBoardHide();
                }
            }
            // Updated even when no listener is set, so a listener added later hears only the next
            // change.
            mShown = shown;
        }
    };

    public KeyBordStateUtil(Activity activity) {
        mRootView = activity.getWindow().getDecorView();
    }

    public void addOnKeyBordStateListener(onKeyBordStateListener listener) {
        mListener = listener;
        mRootView.getViewTreeObserver().addOnGlobalLayoutListener(mLayoutListener);
    }

    public void removeOnKeyBordStateListener() {
        mRootView.getViewTreeObserver().removeOnGlobalLayoutListener(mLayoutListener);
        mListener = null;
    }
}
