/*
 * Draws a vertical track with a thumb and turns touches into up or down reports around the view's
 * middle. While the finger is down, the listener hears only changes of direction. On release it
 * gets one report carrying the last direction. mDirection and mThumbY hold the gesture's state
 * between events and are reset on release.
 */
package com.cyvevio.client.view.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Vertical lever: pushed above its middle it reports up, below it down, while touched; on
 * release it reports isTouch false and springs back to the middle.
 */
public class VerticalSeekBar extends View {

    public enum DIR {up, down}

    public interface onDirectionListener {
        void onDirection(boolean isTouch, DIR direction);
    }

    private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mThumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private onDirectionListener mListener;
    private DIR mDirection = null;
    /**
     * -1 means untouched, and onDraw then places the thumb at the middle.
     */
    private float mThumbY = -1;

    public VerticalSeekBar(Context context) {
        this(context, null);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTrackPaint.setColor(Color.LTGRAY);
        mThumbPaint.setColor(Color.rgb(0xF0, 0x8A, 0x24));
    }

    public void setOnDirectionListener(onDirectionListener listener) {
        mListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float middle = getHeight() / 2f;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Clamped to the view's height. With a height of 200, a touch at y 250 counts as
                // 200, which is down; y 50 is up, and exactly 100 is down.
                mThumbY = Math.max(0, Math.min(getHeight(), event.getY()));
                DIR direction = mThumbY < middle ? DIR.up : DIR.down;
                // reports only a new direction, not every move
                if (direction != mDirection) {
                    mDirection = direction;
                    if (mListener != null) mListener.onDirection(true, direction);
                }
                invalidate();
                // Returning true for ACTION_DOWN is what makes the view receive the later move and
                // up events.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // No report when no direction was set, for example a cancel with no earlier down.
                if (mDirection != null && mListener != null) {
                    mListener.onDirection(false, mDirection);
                }
                mDirection = null;
                mThumbY = -1;
                invalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        // The track is a third of the width, and the thumb radius is a third too; a width of 60
        // gives a 20-pixel track and a 20-pixel radius.
        float track = getWidth() / 6f;
        canvas.drawRect(cx - track, 0, cx + track, getHeight(), mTrackPaint);
        float y = mThumbY < 0 ? getHeight() / 2f : mThumbY;
        canvas.drawCircle(cx, y, getWidth() / 3f, mThumbPaint);
    }
}
