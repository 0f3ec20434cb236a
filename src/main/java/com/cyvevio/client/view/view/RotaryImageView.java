/*
 * Shows a four-way pad image and reports which arm is pressed. When the view's size changes,
 * onSizeChanged builds four diamond-shaped hit regions inside a centred square. On touch down,
 * getPart hit-tests the point, tells the listener the part and swaps in that part's drawable. On
 * release or cancel, the listener gets PART.no and the neutral image returns. getPart reads the
 * regions, so it depends on onSizeChanged having run first.
 */
package com.cyvevio.client.view.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.cyvevio.client.R;

/**
 * 四向方向键图片：按下上、右、下、左区域时切换对应图片并回调
 */
public class RotaryImageView extends AppCompatImageView implements View.OnTouchListener {

    /**
     * Hit areas in view pixels, rebuilt on every size change. Each one is a quarter-size diamond
     * whose corners sit on the centred square's edges and centre.
     */
    private Region mRegionTop;
    private Region mRegionRight;
    private Region mRegionBottom;
    private Region mRegionLeft;

    /**
     * PART.no stands for a touch outside all four diamonds and for the released state.
     */
    public enum PART {no, top, right, bottom, left}

    /**
     * Filled from XML attributes. Any attribute left out keeps its field null, and showing it then
     * leaves the view with no image.
     */
    private Drawable mDrawableNo;
    private Drawable mDrawableTop;
    private Drawable mDrawableRight;
    private Drawable mDrawableBottom;
    private Drawable mDrawableLeft;

    public RotaryImageView(Context context) {
        this(context, null);
    }

    public RotaryImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RotaryImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RotaryImageView);
        // Walks only the attributes actually present in the XML, so drawables that were not set
        // stay null.
        int count = typedArray.getIndexCount();
        for (int i = 0; i < count; ++i) {
            int attr = typedArray.getIndex(i);
            switch (attr) {
                case R.styleable.RotaryImageView_drawableBottom:
                    mDrawableBottom = typedArray.getDrawable(attr);
                    break;
                case R.styleable.RotaryImageView_drawableLeft:
                    mDrawableLeft = typedArray.getDrawable(attr);
                    break;
                case R.styleable.RotaryImageView_drawableNo:
                    mDrawableNo = typedArray.getDrawable(attr);
                    break;
                case R.styleable.RotaryImageView_drawableRight:
                    mDrawableRight = typedArray.getDrawable(attr);
                    break;
                case R.styleable.RotaryImageView_drawableTop:
                    mDrawableTop = typedArray.getDrawable(attr);
                    break;
            }
        }
        typedArray.recycle();

        setImageDrawable(mDrawableNo);
        // CENTER draws the drawable at its own size without scaling. The hit diamonds, though, are
        // computed from the view size.
        setScaleType(ImageView.ScaleType.CENTER);
        // The view listens to its own touches. Inside this class, OnTouchListener means the nested
        // interface, which is why View.OnTouchListener is written out in full here.
        setOnTouchListener(this);
    }

    private OnTouchListener mListener;

    /**
     * Given its own name so that it does not replace the view's internal touch handler set in the
     * constructor.
     */
    public void setTouchListener(OnTouchListener listener) {
        mListener = listener;
    }

    public interface OnTouchListener {
        void onTouch(PART part);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Truncated to int because Region.contains takes integer coordinates.
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                System.out.println("onTouch ACTION_DOWN");
                PART part = getPart(x, y);
                // The listener is called before the image changes. A press outside every diamond
                // sends no callback and leaves the image as it was.
                if (part != PART.no && mListener != null) mListener.onTouch(part);
                switch (part) {
                    case top:
                        setImageDrawable(mDrawableTop);
                        break;
                    case right:
                        setImageDrawable(mDrawableRight);
                        break;
                    case bottom:
                        setImageDrawable(mDrawableBottom);
                        break;
                    case left:
                        setImageDrawable(mDrawableLeft);
                        break;
                }
                break;
            // Release or cancel always reports PART.no, even when the press started outside every
            // diamond.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                System.out.println("onTouch ACTION_UP ACTION_CANCEL");
                if (mListener != null) mListener.onTouch(PART.no);
                setImageDrawable(mDrawableNo);
                break;
        }
        // Consuming ACTION_DOWN as well is what makes the matching ACTION_UP or ACTION_CANCEL
        // reach this method.
        return true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mRegionTop = new Region();
        mRegionRight = new Region();
        mRegionBottom = new Region();
        mRegionLeft = new Region();

        Path path = new Path();
        RectF rf = new RectF();
        // The square's side is the smaller dimension, centred horizontally by x; len is a quarter
        // of the side. For w=400, h=300: size=300, x=50, len=75, so the top diamond has corners
        // (200,0), (275,75), (200,150) and (125,75).
        float size = w > h ? h : w;
        float x = (w - size) / 2;
        float len = size / 4;
        path.reset();
        // Top diamond, centred at (2len+x, len). Its lowest corner is the pad centre.
        path.moveTo(2 * len + x, 0);
        path.lineTo(3 * len + x, len);
        path.lineTo(2 * len + x, 2 * len);
        path.lineTo(len + x, len);
        path.lineTo(2 * len + x, 0);
        path.computeBounds(rf, true);
        // The clip is the path's own bounds, so the region holds exactly the filled diamond.
        mRegionTop.setPath(path, new Region((int) rf.left, (int) rf.top, (int) rf.right, (int) rf.bottom));
        path.reset();
        // Right diamond, centred at (3len+x, 2len).
        path.moveTo(3 * len + x, len);
        path.lineTo(4 * len + x, 2 * len);
        path.lineTo(3 * len + x, 3 * len);
        path.lineTo(2 * len + x, 2 * len);
        path.lineTo(3 * len + x, len);
        path.computeBounds(rf, true);
        mRegionRight.setPath(path, new Region((int) rf.left, (int) rf.top, (int) rf.right, (int) rf.bottom));
        path.reset();
        // Bottom diamond, centred at (2len+x, 3len).
        path.moveTo(2 * len + x, 2 * len);
        path.lineTo(3 * len + x, 3 * len);
        path.lineTo(2 * len + x, 4 * len);
        path.lineTo(len + x, 3 * len);
        path.lineTo(2 * len + x, 2 * len);
        path.computeBounds(rf, true);
        mRegionBottom.setPath(path, new Region((int) rf.left, (int) rf.top, (int) rf.right, (int) rf.bottom));
        path.reset();
        // Left diamond, centred at (len+x, 2len).
        path.moveTo(len + x, len);
        path.lineTo(2 * len + x, 2 * len);
        path.lineTo(len + x, 3 * len);
        path.lineTo(0 + x, 2 * len);
        path.lineTo(len + x, len);
        path.computeBounds(rf, true);
        mRegionLeft.setPath(path, new Region((int) rf.left, (int) rf.top, (int) rf.right, (int) rf.bottom));
    }

    private PART getPart(int x, int y) {
        // The diamonds start at y=0 with no vertical centring, so the touch y is shifted instead.
        // For w=300, h=400 the shift is 50, and a touch at y=125 is tested as y=75, the middle row
        // of the top diamond. x is not shifted because the regions already include the horizontal
        // offset.
        y -= (getHeight() - Math.min(getWidth(), getHeight())) / 2;
        // Tested in the order top, right, bottom, left; where diamonds touch, the earlier test
        // wins.
        return mRegionTop.contains(x, y) ? PART.top : mRegionRight.contains(x, y) ? PART.right : mRegionBottom.contains(x, y) ? PART.bottom : mRegionLeft.contains(x, y) ? PART.left : PART.no;
    }

}
