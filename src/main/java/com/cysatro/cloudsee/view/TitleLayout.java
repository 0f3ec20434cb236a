/*
 * Inflates a title bar into this RelativeLayout and configures it in one call: a left icon, the
 * title, and a right side that may be a text, an icon or both. The two shorter setTitle overloads
 * delegate to the six-argument one. The first passes the default back icon, and both pass no right
 * side.
 */
package com.cysatro.cloudsee.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysatro.cloudsee.R;

/**
 * Title bar of the camera screens: a back icon (id img_back), the title, and an optional right
 * text or icon (id img_right). Listeners tell the two sides apart by view id.
 */
public class TitleLayout extends RelativeLayout {

    private ImageView mImgBack;
    private TextView mTxtTitle;
    private TextView mTxtRight;
    private ImageView mImgRight;

    public TitleLayout(Context context) {
        this(context, null);
    }

    public TitleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.layout_cloud_title, this);
        mImgBack = (ImageView) findViewById(R.id.img_back);
        mTxtTitle = (TextView) findViewById(R.id.txt_title);
        mTxtRight = (TextView) findViewById(R.id.txt_right);
        mImgRight = (ImageView) findViewById(R.id.img_right);
    }

    public void setTitle(String title, View.OnClickListener listener) {
        setTitle(R.drawable.ic_back, title, listener);
    }

    public void setTitle(int leftRes, String title, View.OnClickListener listener) {
        setTitle(leftRes, title, "", 0, listener, null);
    }

    public void setTitle(int leftRes, String title, String rightText, int rightRes,
                         View.OnClickListener leftListener, View.OnClickListener rightListener) {
        mTxtTitle.setText(title);
        if (leftRes != 0) {
            mImgBack.setImageResource(leftRes);
            mImgBack.setVisibility(VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the left slot's space, whereas the unused right
            // views below take no space at all.
            mImgBack.setVisibility(INVISIBLE);
        }
        mImgBack.setOnClickListener(leftListener);
        mTxtRight.setText(rightText);
        // A null or empty text hides the text view; the short overloads pass an empty string here.
        mTxtRight.setVisibility(TextUtils.isEmpty(rightText) ? GONE : VISIBLE);
        mTxtRight.setOnClickListener(rightListener);
        if (rightRes != 0) {
            mImgRight.setImageResource(rightRes);
            mImgRight.setVisibility(VISIBLE);
        } else {
            mImgRight.setVisibility(GONE);
        }
        // The same listener serves both the right text and the right icon, so a click on either
        // calls it, and the listener can tell them apart by view id.
        mImgRight.setOnClickListener(rightListener);
    }
}
