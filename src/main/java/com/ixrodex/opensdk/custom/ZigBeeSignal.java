/*
 * Draws a row of five circle outlines and fills the first num of them, like a signal-strength
 * meter. onMeasure splits the measured width into equal slots, and onDraw centres one circle of
 * radius itemRadius in each slot.
 */
package com.ixrodex.opensdk.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ZigBeeSignal extends View {
    private Paint mPaint;
    /**
     * totleNum is the number of slots; itemWidth is the width of one slot, recomputed on each
     * measure.
     */
    private int totleNum = 5;
    private int num = 0;
    private int itemWidth = 25;
    private int itemRadius = 10;


    private float centerY;

    public ZigBeeSignal(Context context) {
        this(context, null);
    }

    public ZigBeeSignal(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint = new Paint();
        mPaint.setColor(Color.WHITE);
        mPaint.setAntiAlias(true);
    }

    /**
     * The first num circles are filled and the rest stay as outlines.
     */
    public void setNum(int num) {
        this.num = num;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);
        // Without an exact width the view asks for 5 slots of 25, which is 125 px. Without an
        // exact height it asks for twice itemRadius.
        if (widthMode != MeasureSpec.EXACTLY) {
            sizeWidth = itemWidth * totleNum;
        }
        if (heightMode != MeasureSpec.EXACTLY) {
            sizeHeight = itemRadius * 2;
        }
        // An exact width of 200 gives slots of 40; later measures without an exact width start
        // from this new value, not 25.
        itemWidth = sizeWidth / totleNum;
        centerY = sizeHeight / 2f;
        setMeasuredDimension(sizeWidth, sizeHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The first centre is half a slot in, using integer division, so a slot of 25 gives x 12.
        float x = itemWidth / 2;
        float y = getHeight() / 2;

        //画空心
        mPaint.setStyle(Paint.Style.STROKE);
        for (int i = 0; i < totleNum; ++i) {
            canvas.drawCircle(x, y, itemRadius, mPaint);
            x += itemWidth;
        }
        //画实心
        x = itemWidth / 2;
        mPaint.setStyle(Paint.Style.FILL);
        // The filled circles are drawn on the same centres as the outlines drawn above.
        for (int i = 0; i < num; i++) {
            canvas.drawCircle(x, y, itemRadius, mPaint);
            x += itemWidth;
        }
    }
}
