/*
 * Draws raw RGB_565 frames pushed in by setData onto the surface, scaled to fit and centred.
 * surfaceCreated clears the surface to black and schedules drawBitmap every 16 ms on the shared
 * executor. setData only stores the latest frame and raises a flag, and each tick consumes it.
 * setData, drawBitmap and surfaceDestroyed are synchronized on the view, so frame handoff and
 * teardown never overlap. Frames replaced before a tick runs are never drawn.
 */
package com.cyvevio.client.view.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.cyvevio.client.MyApplication;

import java.nio.ByteBuffer;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class VideoSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
    private Future mFuture;
    private Bitmap mBitmap;// 需要显示的bitmap
    private SurfaceHolder mHolder;
    /**
     * Surface size from surfaceChanged, used as the target for scaling.
     */
    private int sWidth;
    private int sHeight;
    /**
     * Size of the current bitmap. A new bitmap is made only when an incoming frame's size differs.
     */
    private volatile int mWidth;
    private volatile int mHeight;
    /**
     * Pending-frame cache written by setData and read once per tick by drawBitmap.
     */
    private volatile boolean isNewCache = false;
    private volatile int cWidth;
    private volatile int cHeight;
    private volatile byte[] cImgDat;


    public VideoSurfaceView(Context context) {
        this(context, null);
    }

    public VideoSurfaceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mHolder = this.getHolder();
        mHolder.addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Canvas canvas = mHolder.lockCanvas();
        canvas.drawColor(Color.BLACK);
        mHolder.unlockCanvasAndPost(canvas);
        // Starts after 100 ms, then runs every 16 ms, about 60 ticks a second. The Future is kept
        // so that surfaceDestroyed can stop the loop.
        mFuture = MyApplication.executor.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                drawBitmap();
            }
        }, 100, 16, TimeUnit.MILLISECONDS);
        System.out.println("surfaceCreated");
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        sWidth = width;
        sHeight = height;
    }

    @Override
    public synchronized void surfaceDestroyed(SurfaceHolder holder) {
        System.out.println("surfaceDestroyed");
        mBitmap = null;
        // Because this method is synchronized like drawBitmap, it waits for a draw already in
        // progress. Clearing mBitmap makes the next frame allocate a fresh bitmap.
        if (mFuture != null) mFuture.cancel(true);
    }

    /**
     * The array is stored as given, not copied, and is read on the next tick.
     */
    public synchronized void setData(int width, int height, byte[] imgDat) {
        isNewCache = true;
        cWidth = width;
        cHeight = height;
        cImgDat = imgDat;
    }

    public synchronized void drawBitmap() {
        if (isNewCache) {
            isNewCache = false;
            //当数据源宽高变化时，重新创建bitmap
            if (mWidth != cWidth || mHeight != cHeight || mBitmap == null) {
                mWidth = cWidth;
                mHeight = cHeight;
                mBitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.RGB_565);
            }
            if (cImgDat != null) {//一旦有数据产生，就执行绘制
                ByteBuffer buffer = ByteBuffer.wrap(cImgDat);
                // For RGB_565 the array needs at least width*height*2 bytes, two per pixel.
                mBitmap.copyPixelsFromBuffer(buffer);//数据复制到bitmap
                Matrix matrix = new Matrix();
                float rateWidth = 1f * sWidth / mWidth;//考虑到surfaceView不一定是正方形，所以要计算X轴Y轴缩放比例
                float rateHeight = 1f * sHeight / mHeight;
                //surfaceView不一定是正方形：缩放比例以小的那个为准
                float rate = rateWidth > rateHeight ? rateHeight : rateWidth;
                //居中显示：上下左右都有偏移量
                float offsetX = (sWidth - mWidth * rate) * 0.5f;
                float offsetY = (sHeight - mHeight * rate) * 0.5f;
                matrix.postScale(rate, rate);
                // Builds a scaled copy with filtering each frame, rather than scaling during the
                // draw.
                Bitmap newBitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), matrix, true);

                Canvas canvas = mHolder.lockCanvas();
                // lockCanvas yields null when the surface is not available, and the frame is then
                // skipped. The area outside the image keeps whatever was drawn there before, black
                // at first.
                if (canvas != null) {
                    canvas.drawBitmap(newBitmap, (int) Math.abs(offsetX), (int) Math.abs(offsetY), null);
                    mHolder.unlockCanvasAndPost(canvas);
                }
            }
        }
    }

}
