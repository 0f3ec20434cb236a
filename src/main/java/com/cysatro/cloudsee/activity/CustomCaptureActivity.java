/*
 * Shows a QR scanning fragment and returns its outcome to the calling activity. A decoded code
 * returns result_type 1 with the text in result_string, and a failed read returns result_type 2
 * with an empty result_string. Both outcomes use RESULT_OK, so callers tell them apart by
 * result_type. The back image finishes without setting a result, so the caller gets the default
 * canceled result.
 */
package com.cysatro.cloudsee.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.common.util.util.AutoUtils;
import com.cysatro.cloudsee.R;
import com.uuzuche.lib_zxing.activity.CodeUtils;

/**
 * Scans a QR code (QR only, CustomCaptureFragment) and hands the text back to the caller:
 * result_type 1 with result_string, or result_type 2 when the code could not be read.
 */
public class CustomCaptureActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView mImgBack;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_capture);
        mImgBack = (ImageView) findViewById(R.id.img_back);
        mImgBack.setOnClickListener(this);
        CustomCaptureFragment captureFragment = new CustomCaptureFragment();
        captureFragment.setAnalyzeCallback(new CodeUtils.AnalyzeCallback() {
            @Override
            public void onAnalyzeSuccess(Bitmap mBitmap, String result) {
                Bundle bundle = new Bundle();
                bundle.putInt("result_type", 1);
                bundle.putString("result_string", result);
                setResult(RESULT_OK, new Intent().putExtras(bundle));
                finish();
            }

            @Override
            public void onAnalyzeFailed() {
                Bundle bundle = new Bundle();
                bundle.putInt("result_type", 2);
                bundle.putString("result_string", "");
                setResult(RESULT_OK, new Intent().putExtras(bundle));
                finish();
            }
        });
        // Replaces whatever is in fl_my_container with the scanner.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_my_container, captureFragment).commit();
        // Runs after setContentView, so the content tree exists to be scaled. The fragment's views
        // come from an asynchronous commit and may not be in the tree yet.
        AutoUtils.auto(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_back) {
            finish();
        }
    }
}
