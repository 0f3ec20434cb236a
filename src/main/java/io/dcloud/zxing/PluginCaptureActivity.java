/*
 * Full-screen QR scanning screen that hosts a PluginCaptureFragment in its container and gives it
 * a custom layout. It relays each decode result or failure to whatever ScodePGPlugin.listener
 * holds at that moment. It registers itself with the application under its simple class name so
 * closeScode can find and finish it, and it unregisters on destroy. sCurrent records the newest
 * instance, so an older screen destroyed late does not clear state that a newer one depends on.
 */
package io.dcloud.zxing;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.common.util.util.AutoUtils;
import com.cyvevio.client.MyApplication;
import com.cyvevio.client.R;
import com.uuzuche.lib_zxing.activity.CodeUtils;

/**
 * 自定义扫码Activity
 */
public class PluginCaptureActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView mImgBack;
    private CodeUtils.AnalyzeCallback mAnalyzeCallback;
    /**
     * Newest created instance; onDestroy compares against it so only that instance clears the
     * shared listener and registry entry.
     */
    private static PluginCaptureActivity sCurrent;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_caputre);
        // closeScode looks the screen up by this same simple class name.
        MyApplication.instance.addActivity(this, PluginCaptureActivity.class.getSimpleName());
        sCurrent = this;
        mImgBack = (ImageView) findViewById(R.id.img_back);
        mImgBack.setOnClickListener(this);
        mAnalyzeCallback = new CodeUtils.AnalyzeCallback() {
            @Override
            public void onAnalyzeSuccess(Bitmap mBitmap, String result) {
                Log.e("PluginCaptureActivity", "onAnalyzeSuccess " + result);
                // The listener is read when the result arrives, not when the screen is created, so
                // a later openScode redirects results to the newer plugin instance; when it is
                // null the result is dropped.
                AnalyzeListener listener = ScodePGPlugin.listener;
                if (listener != null) {
                    listener.onAnalyzeSuccess(result);
                }
            }

            @Override
            public void onAnalyzeFailed() {
                Log.e("PluginCaptureActivity", "onAnalyzeFailed");
                AnalyzeListener listener = ScodePGPlugin.listener;
                if (listener != null) {
                    listener.onAnalyzeFailed();
                }
            }
        };
        PluginCaptureFragment captureFragment = new PluginCaptureFragment();
        // 为二维码扫描界面设置定制化界面
        Bundle bundle = new Bundle();
        bundle.putInt("layout_id", R.layout.fragment_qr);
        captureFragment.setArguments(bundle);
        captureFragment.setAnalyzeCallback(mAnalyzeCallback);
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_my_container, captureFragment).commit();
        AutoUtils.auto(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static listener so no result is delivered after this screen closes, unless a
        // newer screen has already taken over; openScode sets it again.
        if (sCurrent == this) {
            sCurrent = null;
            ScodePGPlugin.listener = null;
            MyApplication.instance.removeActivity(PluginCaptureActivity.class.getSimpleName());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                // Closing goes through finish, so onDestroy runs and clears the listener when this
                // is the newest screen.
                finish();
                break;
            default:
                break;
        }
    }
}
