package com.cyvevio.client.view.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * "Listening" indicator: a row of bars that rise and fall while the view is shown.
 */
public class SpeechView extends View {
    private static final int BARS = 5;
    private static final long FRAME_MS = 120;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mFrame = 0;

    public SpeechView(Context context) {
        this(context, null);
    }

    public SpeechView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SpeechView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint.setColor(Color.rgb(0x1E, 0x6F, 0xB8));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        float slot = w / (float) (2 * BARS + 1);
        for (int i = 0; i < BARS; i++) {
            // each bar is one step ahead of its left neighbour, so a wave runs across the row
            int step = (mFrame + i) % 6;
            float level = (step < 3 ? step + 1 : 6 - step) / 3f;
            float barHeight = h * level;
            float left = slot * (2 * i + 1);
            canvas.drawRect(left, (h - barHeight) / 2, left + slot, (h + barHeight) / 2, mPaint);
        }
        if (getVisibility() == VISIBLE) {
            mFrame++;
            postInvalidateDelayed(FRAME_MS);
        }
    }
}
