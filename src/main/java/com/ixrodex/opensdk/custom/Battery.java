/*
 * Draws a battery icon whose fill width follows the charge level, and keeps it current from a
 * broadcast. When the view is attached it reads the stored level and status from Setting, then
 * registers a receiver for BATTERY_ACTION. Each broadcast is passed to mHandler as message 101,
 * which updates the fill, the optional TextView and the drawing state. While charging, a repeating
 * ValueAnimator sweeps a bar from empty to full. Detaching unregisters the receiver, drops pending
 * messages and ends the animator.
 */
package com.ixrodex.opensdk.custom;

import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.ixrodex.opensdk.setting.Setting;
import com.ixrodex.opensdk.utils.ResUtils;

public class Battery extends View {
    /**
     * Broadcasts with this action carry the level 0 to 100 under BATTERY_PROGRESS and a status
     * code under BATTERY_STATUS.
     */
    public static final String BATTERY_ACTION = "com.sunbo.battery";
    public static final String BATTERY_PROGRESS = "battery";
    public static final String BATTERY_STATUS = "status";

    /**
     * Fraction from 0 to 1 that scales the fill's right edge in onDraw.
     */
    private float progress = 0;
    /**
     * Sweep position from 0 to 1 written by animListener while charging; setStatue(1) resets it to
     * progress.
     */
    private float chargeProgress = 0;
    /**
     * headWidth is the strip at the right edge kept for the terminal, so the body and fill never
     * cover it; headHeight is the terminal's vertical size.
     */
    private float headWidth = 5;
    private float headHeight = 16;
    /**
     * Used only as the inset of the fill from the outline, not as the paint's stroke width.
     */
    private float strokeWidth = 3;
    private Context mContext;
    private ContentResolver mResolver;
    private Paint mPaint;
    /**
     * Drawing state: 1 is normal, 2 or 3 is charging, and any other value draws the red error
     * icon.
     */
    private int statue = 1;
    private TextView batteryText;
    //     1   0  2  3
    private int currentBatteryStatue = 1;
    private String batteryErrorText = "";
    private Bitmap chargingBitmap;
    private ValueAnimator chargeAnimatior = ValueAnimator.ofFloat(0, 1);
    private ValueAnimator.AnimatorUpdateListener animListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // The animated value is a Float from 0 to 1, so it is read back through its string
            // form.
            float value = Float.parseFloat(animation.getAnimatedValue().toString());//返回的值是根据当前动画的完成度按比例计算的值
            chargeProgress = value;
            // Redraws on every animation frame so the charging bar grows with chargeProgress.
            invalidate();
        }
    };

    //电量广播
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // These start at -1 on every call, so the test below compares the received values with
            // -1.
            int originalProgress = -1;
            int originalState = -1;
            if (BATTERY_ACTION.equals(action)) {
                int receiveProgress = intent.getIntExtra(BATTERY_PROGRESS, 0);
                int receiveStatue = intent.getIntExtra(BATTERY_STATUS, -1);
                Log.i("ouyang", " 头部电量广播  progress: " + progress + "  state:" + statue + "  originalProgress:" + originalProgress + "  originalState:" + originalState);
                if (receiveProgress != originalProgress || originalState != receiveStatue) {
                    originalProgress = receiveProgress;
                    originalState = receiveStatue;
                    // The level and status travel in arg1 and arg2, and what 101 selects the case
                    // in mHandler.
                    Message message = Message.obtain();
                    message.what = 101;
                    message.arg1 = originalProgress;
                    message.arg2 = originalState;
                    mHandler.sendMessage(message);
                }
            }
        }
    };
    /**
     * Built with no Looper argument, so it uses the looper of the thread that constructs the view,
     * and the TextView and invalidate calls run there.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 101:
                    // Example: level 57 with status 1 gives progress 0.57, white text "57%" and
                    // drawing state 1.
                    int hProgress = msg.arg1;
                    int hStatue = msg.arg2;
                    //  hProgress是0~100，转换为0~1
                    setProgress(hProgress / 100f);
                    //  正常和充电状态时显示白色
                    if (hStatue == 1) {
                        if (batteryText != null) {
                            batteryText.setTextColor(Color.WHITE);
                            batteryText.setText(hProgress + "%");
                        }
                        setStatue(1);
                    } else if (hStatue == 2 || hStatue == 3) {
                        setStatue(2);
                        if (batteryText != null) {
                            batteryText.setTextColor(Color.WHITE);
                            batteryText.setText(hProgress + "%");
                        }
                    } else {
                        // Covers every other code, including -1, which is what getIntExtra returns
                        // when the status extra is missing.
                        setStatue(0);
                        if (batteryText != null) {
                            batteryText.setTextColor(Color.RED);
                            //  "电池错误"
                            batteryText.setText(batteryErrorText);
                        }
                    }
                    currentBatteryStatue = hStatue;
                    break;
            }
        }
    };

    public Battery(Context context) {
        this(context, null);
    }

    /**
     * init runs first because it needs the context to load the error text, and the charging bitmap
     * is decoded once here for all later draws.
     */
    public Battery(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.WHITE);
        chargingBitmap = BitmapFactory.decodeResource(getResources(), ResUtils.getDrawableId(context, "charing"));
        // -1 is ValueAnimator.INFINITE, so the 3000 ms sweep restarts from 0 until end() is called
        // in setStatue or onDetachedFromWindow.
        chargeAnimatior.setRepeatCount(-1);
        chargeAnimatior.setDuration(3000);
        chargeAnimatior.setRepeatMode(ValueAnimator.RESTART);
        // The listener is attached once, so every start of the animator feeds chargeProgress
        // through it.
        chargeAnimatior.addUpdateListener(animListener);
    }

    /**
     * Optional; every text update checks it for null, so the icon works without a label.
     */
    public void setBatteryText(TextView batteryText) {
        this.batteryText = batteryText;
    }

    private void init(Context context) {
        this.mContext = context;
        mResolver = mContext.getContentResolver();
        //  "电池错误"
        batteryErrorText = context.getString(ResUtils.getStringId(context, "top_battery_error"));
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    public float getProgress() {
        return progress;
    }

    /**
     * Acts only when the state changes, so repeated broadcasts with the same status do not restart
     * the animator.
     */
    public void setStatue(int statue) {
        //1   0  2
        if (this.statue != statue) {
            this.statue = statue;
            if (statue == 2 || statue == 3) {
                if (!chargeAnimatior.isRunning()) {
                    chargeAnimatior.start();
                }
            } else {
                if (statue == 1) {
                    if (chargeAnimatior.isRunning()) {
                        chargeAnimatior.end();
                    }
                    // end() pushes the final value 1 through animListener, so this assignment has
                    // to come after it to leave the bar at the real level.
                    chargeProgress = progress;
                    invalidate();
                } else {
                    invalidate();
                }
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        //  初始化电量展示
        setupBatteryProgress();
        // onDetachedFromWindow ends the animator, so a view reattached while charging restarts it
        // here.
        if ((statue == 2 || statue == 3) && !chargeAnimatior.isRunning()) {
            chargeAnimatior.start();
        }
        //  注册广播
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(BATTERY_ACTION);
        // Matched by unregisterReceiver in onDetachedFromWindow; each attach registers once.
        mContext.registerReceiver(mReceiver, mFilter);
    }

    //  设置当前电量
    private void setupBatteryProgress() {
        // The stored level is a percentage string, for example "57", which gives progress 0.57 and
        // the text "57%".
        float progress = Float.parseFloat(Setting.getString(mResolver, "battery_quantity", "0"));
        // This sets only currentBatteryStatue, so the drawing state is still whatever setStatue
        // last set.
        currentBatteryStatue = Integer.parseInt(Setting.getString(mResolver, "battery_statue", "1"));
        if (currentBatteryStatue == 0) {
            if (batteryText != null) {
                batteryText.setTextColor(Color.RED);
            }
            if (batteryText != null) {
                //  "电池错误"
                batteryText.setText(batteryErrorText);
            }
            setProgress(0);
        } else {
            setProgress(progress / 100);
            if (batteryText != null) {
                batteryText.setTextColor(Color.WHITE);
                batteryText.setText(((int) progress) + "%");
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removes queued message 101 so no update reaches the view after it leaves the window.
        mHandler.removeCallbacksAndMessages(null);
        mContext.unregisterReceiver(mReceiver);
        if (chargeAnimatior.isRunning()) {
            chargeAnimatior.end();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth();
        float height = getHeight();
        mPaint.setStyle(Paint.Style.FILL);
        if (statue == 2 || statue == 3) {
            //白色的电池
            mPaint.setColor(Color.WHITE);
            // A full battery while charging draws a solid green bar in place of the animation.
            if (progress >= 1) {
                mPaint.setColor(Color.GREEN);
                // The body spans 0 to width minus headWidth; with width 45, headWidth 5 and
                // progress 0.5 the fill runs from x 3 to x 20.
                RectF rect = new RectF(strokeWidth, strokeWidth, (width - headWidth) * progress, height - strokeWidth);
                canvas.drawRoundRect(rect, 1, 1, mPaint);
            } else {
                //充电动画
                canvas.drawBitmap(chargingBitmap, (width - headWidth - chargingBitmap.getWidth()) / 2f, (height - chargingBitmap.getHeight()) / 2f, mPaint);
                // This bar is drawn after the bitmap, so it paints over the charging icon as
                // chargeProgress sweeps from 0 to 1 every 3000 ms.
                RectF rect = new RectF(strokeWidth, strokeWidth, (width - headWidth) * chargeProgress, height - strokeWidth);
                canvas.drawRoundRect(rect, 1, 1, mPaint);
            }
        } else {
            //正常状态白色的电池
            if (statue == 1) {
                mPaint.setColor(Color.WHITE);
                RectF rect = new RectF(strokeWidth, strokeWidth, (width - headWidth) * progress, height - strokeWidth);
                canvas.drawRoundRect(rect, 1, 1, mPaint);
            } else {
                //状态没有拿到时候，显示红色电池外框有叉
                mPaint.setColor(Color.RED);
                RectF rect = new RectF(strokeWidth, strokeWidth, (width - headWidth) * progress, height - strokeWidth);
                canvas.drawRoundRect(rect, 1, 1, mPaint);
                // Two diagonals corner to corner across the body, leaving out the head, form the
                // red cross.
                canvas.drawLine(0, 0, getWidth() - headWidth, getHeight(), mPaint);
                canvas.drawLine(0, getHeight(), getWidth() - headWidth, 0, mPaint);
            }
        }
        //外框
        RectF rect = new RectF(0, 0, width - headWidth, height);
        // The outline and head keep the colour the branch above set: white, green when fully
        // charged or red on error.
        mPaint.setStyle(Paint.Style.STROKE);
        canvas.drawRoundRect(rect, 1, 1, mPaint);
        //头部
        mPaint.setStyle(Paint.Style.FILL);
        // The head is centred vertically; with height 20 and headHeight 16 it spans y 2 to y 18.
        canvas.drawRect(width - headWidth, (height - headHeight) / 2, width, height - (height - headHeight) / 2, mPaint);
    }
}
