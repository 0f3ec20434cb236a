/*
 * Relative layout that can keep touches from its children by intercepting every touch event while
 * child clicks are off.
 */
package com.common.util.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * RelativeLayout whose children can be made unclickable: it then takes every touch itself.
 */
public class RelativeLayoutChildClickable extends RelativeLayout {

    private boolean mChildClickable = true;

    public RelativeLayoutChildClickable(Context context) {
        super(context);
    }

    public RelativeLayoutChildClickable(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setChildClickable(boolean clickable) {
        this.mChildClickable = clickable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With child clicks off, this returns true for every event, so the children receive none.
        // Otherwise the normal interception applies.
        return !mChildClickable || super.onInterceptTouchEvent(ev);
    }
}
