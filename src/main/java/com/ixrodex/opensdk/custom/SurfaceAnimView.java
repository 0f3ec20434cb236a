/*
 * Plays a frame sequence on a SurfaceView from a background thread. Frames come from a map keyed 1
 * to size, and each bitmap is loaded from assets and shown for the item's duration, counted in 25
 * ms ticks. Creating the surface posts a new DrawRunable to one HandlerThread shared by all
 * instances, and destroying it stops that runnable. The volatile isChange flag, set by
 * setImageList and stopDraw, tells the loop to start over and zero its counters. AnimCallBack
 * receives the total elapsed milliseconds and the count of finished loops, called from the drawing
 * thread.
 */
package com.ixrodex.opensdk.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.ixrodex.opensdk.utils.AnimationHelper;

import java.util.Map;

public class SurfaceAnimView extends SurfaceView {
    /**
     * Length in milliseconds of one wait tick; each frame's duration and the elapsed-time callback
     * move in steps of this size.
     */
    public static final int UP_RATE = 25;
    /**
     * Static, so every instance posts to this one thread. run() loops until stopped, so a runnable
     * queued by another instance starts only after the current one returns.
     */
    private static HandlerThread drawThread = new HandlerThread("surface_anim");
    private static Handler dHandler;

    static {
        drawThread.start();
        dHandler = new Handler(drawThread.getLooper());
    }

    private Handler mHandler = new Handler();
    private volatile boolean isChange = false;
    private int playTimes = 0;
    private long playDuration = 0;
    private AnimCallBack back;
    private Paint mPaint;
    private String defAssetPath = null;
    private DrawRunable mDrawRunnable;
    SurfaceHolder.Callback callback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            startDraw();
            Log.i("ouyang15", " surfaceView Created");
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            Log.i("ouyang15", " surfaceView Changed");
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            stopDraw();
            Log.i("ouyang15", " surfaceView Destroyed");
        }
    };
    private Map<Integer, AnimItem> imageList;

    public SurfaceAnimView(Context context) {
        super(context);
        init();
    }

    public void setDefAssetPath(String defAssetPath) {
        this.defAssetPath = defAssetPath;
    }

    public void setCallback(AnimCallBack back) {
        this.back = back;
    }

    /**
     * Setting isChange makes the running loop stop at its next tick or frame and start the new
     * list from frame 1 with zeroed counters.
     */
    public void setImageList(Map<Integer, AnimItem> imageList) {
        this.imageList = imageList;
        isChange = true;
    }

    public SurfaceAnimView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SurfaceAnimView(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
        init();
    }

    private void init() {
        getHolder().addCallback(callback);
        getHolder().setFormat(PixelFormat.TRANSPARENT);
        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.parseColor("#ffffffff"));
        Log.i("ouyang15", " surfaceView  初始化");
    }


    private void stopDraw() {
        // Raising isChange as well breaks any 25 ms wait loop, so run() reaches its stop check
        // without finishing the current frame's duration.
        isChange = true;
        if (mDrawRunnable != null) {
            mDrawRunnable.setStop(true);
            // removeCallbacks only drops a runnable that has not started, so setStop is what ends
            // one already looping.
            dHandler.removeCallbacks(mDrawRunnable);
        }
    }

    /**
     * Stops any earlier runnable before posting a fresh one, so a recreated surface never has two
     * loops drawing to it.
     */
    private void startDraw() {
        if (mDrawRunnable != null) {
            mDrawRunnable.setStop(true);
            dHandler.removeCallbacks(mDrawRunnable);
        }
        mDrawRunnable = new DrawRunable();
        dHandler.post(mDrawRunnable);
    }

    public interface AnimCallBack {
        /**
         * 回调播放时长
         */
        public void doDuration(long duration);

        /**
         * 回调播放次数
         */
        public void doTimes(int times);
    }

    class DrawRunable implements Runnable {
        /**
         * Volatile because setStop is called from the UI thread while run() reads it on the
         * drawing thread.
         */
        private volatile boolean isStop = false;

        public void setStop(boolean isStop) {
            this.isStop = isStop;
        }

        @Override
        public void run() {
            while (!isStop) {
                if (imageList != null && imageList.size() > 0) {
                    boolean restarted = false;
                    // Keys are read as 1 to size in order, so the map must hold exactly those
                    // keys.
                    for (int i = 1; i <= imageList.size(); i++) {
                        if (isChange) {
                            playTimes = 0;
                            playDuration = 0;
                            isChange = false;
                            // restarted makes the loop skip the playTimes count below, so a list
                            // change never counts as a finished loop.
                            restarted = true;
                            break;
                        }
                        AnimItem item = imageList.get(i);
                        //动画内容有图片时只要图片不为空就画一次
                        Bitmap surBitmap = AnimationHelper.getInstance(getContext()).loadFromAsset(item.getIconUrl());
                        if (surBitmap != null) {
                            // Checked again just before locking because the surface may have been
                            // destroyed while the bitmap loaded.
                            if (isStop || getHolder() == null)
                                return;
                            Canvas c = getHolder().lockCanvas();
                            if (c != null) {
                                c.drawColor(Color.TRANSPARENT);
                                c.drawBitmap(surBitmap, 0, 0, mPaint);
                                getHolder().unlockCanvasAndPost(c);
                            }
                            // Each bitmap is loaded fresh for every frame and freed here once
                            // posted.
                            surBitmap.recycle();
                        }
                        long duration = item.getDuration();

                        // With duration 100 this sleeps four times and reports a total of 25, 50,
                        // 75 and 100 ms; a duration of 0 or less still waits one tick.
                        while (!isChange) {
                            try {
                                Thread.sleep(UP_RATE);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            if (back != null) {
                                // playDuration keeps growing across frames and loops until a
                                // restart zeroes it.
                                back.doDuration(playDuration += UP_RATE);
                            }
                            duration -= UP_RATE;
                            if (duration <= 0) {
                                break;
                            }
                        }
                    }
                    if (restarted) {
                        continue;
                    }
                    //一次播放完结
                    playTimes++;
                    if (back != null) {
                        back.doTimes(playTimes);
                    }
                } else {
                    Bitmap defBitmap = null;
                    if (defAssetPath != null) {
                        defBitmap = AnimationHelper.getInstance(getContext()).loadFromAsset(defAssetPath);
                    }
                    if (defBitmap != null) {
                        //没有图片时只要是初始化状态就一直画
                        if (isStop || getHolder() == null)
                            return;
                        Canvas c = getHolder().lockCanvas();
                        if (c != null) {
                            c.drawColor(Color.TRANSPARENT);
                            c.drawBitmap(defBitmap, 0, 0, mPaint);
                            getHolder().unlockCanvasAndPost(c);
                        }
                    }
                    // With no frames, the default image is drawn once and the thread waits until
                    // setImageList or stopDraw raises isChange.
                    while (!isChange) {
                        try {
                            Thread.sleep(UP_RATE);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    isChange = false;
                }
            }
        }
    }
}
