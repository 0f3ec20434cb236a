/*
 * Base activity that lays out a top bar, with back button, battery widget and zigbee count, above
 * a body container, and lets subclasses set backgrounds, add header views and inflate their
 * content. onCreate sets the shared activity_top_base layout and init looks up its views, so the
 * helper methods work only after super.onCreate. The zigbee count is kept in Setting under
 * "zigbee_count". receiveCmd stores a new count for cmd 13 and posts it to CmdHandler, which
 * updates the text, and onStart shows the saved value again. The battery widget gets the
 * "battery_statue" setting in init and again in onStop.
 */
package com.ixrodex.opensdk.base;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrodex.opensdk.custom.Battery;
import com.ixrodex.opensdk.setting.Setting;
import com.ixrodex.opensdk.utils.ResUtils;

import java.lang.ref.WeakReference;

/**
 * 顶部带有时间，wifi，电池信息的基础activity
 */
public abstract class TopBaseActivity extends BindBaseActivity {

    protected View mOpertionBtn;
    private TextView titleView;
    private View backBtn;
    private View rootView;
    private TextView mTime;
    private View sonView;
    private int isAm = -1;
    private Battery battery;
    private TextView batteryText;
    private TextView zigBeeTv, zigBeeNumText;
    private FrameLayout containerView;
    private ImageView homeWifi;
    private View layoutTop;
    private boolean isHostSeatShow = false;
    /**
     * Battery widget state read from the "battery_statue" setting in init; it is 1 when the
     * setting is absent.
     */
    private int currentBatteryStatue = 1;

    /**
     * The id is looked up by name through ResUtils, so the layout ids are resolved at run time
     * rather than through R.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == ResUtils.getId(getContext(), "back_btn")) {
                onBackPressed();
            }

        }
    };
    /**
     * Static handler holding only a weak reference, so queued messages do not keep the activity
     * itself reachable; onDestroy also removes all pending messages.
     */
    private CmdHandler handler = new CmdHandler(this);


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResUtils.getLayoutId(this, "activity_top_base"));
        rootView = findViewById(ResUtils.getId(this, "root_view"));
        zigBeeTv = (TextView) findViewById(ResUtils.getId(this, "ipad"));

        init();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops queued zigbee updates so handleMessage does not run after the views below are set
        // to null.
        handler.removeCallbacksAndMessages(null);
        titleView = null;
        backBtn = null;
        sonView = null;
        mOpertionBtn = null;
        containerView = null;
        rootView = null;
    }

    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter batteryFilter = new IntentFilter();
        batteryFilter.addAction("com.sunbo.battery");
        getZigbeeCount();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Applies again the state read in init; nothing in this class changes the field
        // afterwards.
        battery.setStatue(currentBatteryStatue);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * 设置window背景
     *
     * @param resouceId
     */
    protected void setWindowBackground(int resouceId) {
        this.getWindow().setBackgroundDrawableResource(resouceId);
    }

    /**
     * 通过Bitmap设置activity背景
     *
     * @param bitmap
     */
    protected void setActivityBackground(Bitmap bitmap) {
        // The background and head helpers depend on the layout set in onCreate; before that,
        // findViewById finds no view.
        ImageView backImg = (ImageView) findViewById(ResUtils.getId(this, "background_imageview"));
        backImg.setImageBitmap(bitmap);

    }

    /**
     * 设置activity背景图片
     *
     * @param resourceId
     */
    protected void setActivityBackground(int resourceId) {
        ImageView backImg = (ImageView) findViewById(ResUtils.getId(this, "background_imageview"));
        backImg.setImageResource(resourceId);

    }

    /**
     * 设置activity背景图片
     *
     * @param drawable
     */
    protected void setActivityBackground(Drawable drawable) {
        ImageView backImg = (ImageView) findViewById(ResUtils.getId(this, "background_imageview"));
        backImg.setImageDrawable(drawable);

    }


    /**
     * 设置head背景图片
     *
     * @param resourceId
     */
    protected void setHeadBackground(int resourceId) {
        View head = findViewById(ResUtils.getId(this, "header_container"));
        head.setBackgroundResource(resourceId);
    }

    /**
     * 设置head背景图片
     *
     * @param drawable
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    protected void setHeadBackground(Drawable drawable) {
        View head = findViewById(ResUtils.getId(this, "header_container"));

        // View.setBackground exists only from API level 16, which the TargetApi annotation
        // acknowledges.
        head.setBackground(drawable);

    }

    /**
     * 设置head背景颜色
     *
     * @param color
     */
    protected void setHeadBackgroundColor(int color) {
        View head = findViewById(ResUtils.getId(this, "header_container"));
        head.setBackgroundColor(color);
    }

    /**
     * 添加自定义的view到顶部
     *
     * @param view
     */
    protected void addHeadView(View view) {
        // The cast requires header_container to be a LinearLayout in the layout.
        LinearLayout headContainer = (LinearLayout) findViewById(ResUtils.getId(this, "header_container"));
        headContainer.addView(view);
        // After addView into a LinearLayout the params are LinearLayout.LayoutParams. A height that
        // is not an explicit pixel size (WRAP_CONTENT or MATCH_PARENT) is replaced by the measured height.
        // Example: a 60px view raises the body's topMargin from 0 to 60.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
        int height = params.height;
        if (height < 0) {
            int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            view.measure(spec, spec);
            height = view.getMeasuredHeight();
        }

        // Header views stack: each call adds its height to the existing topMargin, so two 60px
        // views give 120.
        FrameLayout.LayoutParams bodyParam = (FrameLayout.LayoutParams) containerView.getLayoutParams();
        bodyParam.topMargin += height;
    }



    private void init() {
        // Integer.parseInt throws NumberFormatException if the stored value is not a whole number.
        currentBatteryStatue = Integer.parseInt(Setting.getString(getContentResolver(), "battery_statue", "1"));
        containerView = (FrameLayout) findViewById(ResUtils.getId(this, "base_layout_container"));
        battery = (Battery) findViewById(ResUtils.getId(this, "battery"));
        battery.setStatue(currentBatteryStatue);
        batteryText = (TextView) findViewById(ResUtils.getId(this, "battery_text"));
        battery.setBatteryText(batteryText);
        mTime = (TextView) findViewById(ResUtils.getId(this, "time"));
        homeWifi = (ImageView) findViewById(ResUtils.getId(this, "home_wifi"));
        titleView = (TextView) findViewById(ResUtils.getId(this, "title"));
        backBtn = findViewById(ResUtils.getId(this, "back_btn"));
        backBtn.setOnClickListener(clickListener);
        mOpertionBtn = findViewById(ResUtils.getId(this, "more_option_btn"));
        // Starts hidden; subclasses can show it through the protected mOpertionBtn field.
        mOpertionBtn.setVisibility(View.GONE);
        layoutTop = findViewById(ResUtils.getId(this, "base_layout_top"));
        zigBeeNumText = (TextView) findViewById(ResUtils.getId(this, "top_zigbee_num"));

    }


    protected void hideTop(boolean isHide) {
        if (isHide) {
            layoutTop.setVisibility(View.GONE);
        } else {
            layoutTop.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置view的布局   传入布局id
     *
     * @param id
     */
    @SuppressLint("InflateParams")
    protected void setBodyView2(int id) {
        // With a null parent the layout's root layout_ attributes are discarded, so the view gets
        // FrameLayout's default MATCH_PARENT params when added.
        sonView = LayoutInflater.from(this).inflate(id, null);
        containerView.addView(sonView);
    }

    protected void setBodyView(int id) {
        // Unlike setBodyView2, the view goes into base_layout_container2 and is not kept in
        // sonView.
        View view = LayoutInflater.from(this).inflate(id, null);
        FrameLayout contentView2 = (FrameLayout) findViewById(ResUtils.getId(this, "base_layout_container2"));

        contentView2.addView(view);
    }


    private void updateZigbeeView(int num) {
        zigBeeNumText.setText(String.valueOf(num));
    }


    @Override
    protected void receiveCmd(String app, int cmd, int subCmd, String content) {
        // The parent class handles the event first; only cmd 13 is then checked here.
        super.receiveCmd(app, cmd, subCmd, content);
        switch (cmd) {
            //刷新Zigbee数字
            case 13: {
                // Only non-empty, all-digit content is accepted. Example: "12" becomes 12, while
                // "-1" or "" is ignored; a digit string beyond int range makes Integer.valueOf
                // throw.
                if (!TextUtils.isEmpty(content) && TextUtils.isDigitsOnly(content)) {
                    int count = Integer.valueOf(content);

                    saveZigbeeCount(count);

                    // The view update goes through the handler, so it runs on the looper of the
                    // thread that created the activity.
                    Message msg = Message.obtain();
                    msg.what = 1;
                    msg.arg1 = count;
                    handler.sendMessage(msg);


                }
            }
            break;
        }
    }

    public void saveZigbeeCount(int count) {
        Setting.putString(getContentResolver(), "zigbee_count", "" + count);
    }

    public void getZigbeeCount() {
        String zigbeeCount = Setting.getString(getContentResolver(), "zigbee_count", "0");
        // Any stored value not above zero shows as 0; a value that is not a number makes parseInt
        // throw.
        if (Integer.parseInt(zigbeeCount) > 0) {
            zigBeeNumText.setText(zigbeeCount);
        } else {
            zigBeeNumText.setText(0 + "");

        }
    }

    private static class CmdHandler extends Handler {
        WeakReference<TopBaseActivity> reference;

        public CmdHandler(TopBaseActivity baseActivity) {
            reference = new WeakReference<>(baseActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {//刷新Zigbee数字
                    TopBaseActivity activity = reference.get();
                    // Same rule as getZigbeeCount: a count of zero or less shows as 0.
                    if (msg.arg1 > 0) {
                        activity.zigBeeNumText.setText(msg.arg1 + "");
                    } else {
                        activity.zigBeeNumText.setText(0 + "");
                    }
                }
                break;
            }
        }
    }
}
