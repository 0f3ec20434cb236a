/*
 * Draws an on/off switch as a rounded track with a white knob, using CompoundButton for the
 * checked state.
 */
package com.common.util.view.switchbutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * On/off switch: a rounded track with a knob on the left (off) or right (on); a tap toggles it.
 */
public class SwitchButton extends CompoundButton {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // CompoundButton toggles its checked state on click, so being clickable is all a tap
        // needs.
        setClickable(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Default size is 28 dp high and twice as wide. On a density 3 screen that is 84 by 168
        // pixels, unless the parent's spec fixes another size.
        int h = (int) (28 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(h * 2, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        mRect.set(0, 0, w, h);
        // Track color is light gray when disabled, green when checked and gray otherwise.
        mPaint.setColor(!isEnabled() ? 0xFFDDDDDD : isChecked() ? 0xFF4CAF50 : 0xFFBDBDBD);
        canvas.drawRoundRect(mRect, h / 2, h / 2, mPaint);
        mPaint.setColor(0xFFFFFFFF);
        // The knob is 3 pixels smaller than half the track height and centered half a height in
        // from the left or right end. Example: h 84 gives radius 39 at x 42 or at w - 42.
        float r = h / 2 - 3;
        canvas.drawCircle(isChecked() ? w - h / 2 : h / 2, h / 2, r, mPaint);
    }
}
