package com.cysatro.cloudsee;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.cysatro.cloudsee.activity.MainActivity;
import com.jovision.IHandlerLikeNotify;
import com.jovision.IHandlerNotify;

/**
 * Base of the camera activities: camera notifications (onNotify, any thread) are handed to
 * onHandler on the main thread, as BaseFragment does.
 */
public abstract class BaseActivity extends AppCompatActivity implements IHandlerLikeNotify, IHandlerNotify {

    protected String ARGS = "ARGS";

    private Handler mNotifyHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            onHandler(msg.what, msg.arg1, msg.arg2, msg.obj);
        }
    };

    @Override
    public void onNotify(int what, int arg1, int arg2, Object obj) {
        mNotifyHandler.sendMessage(mNotifyHandler.obtainMessage(what, arg1, arg2, obj));
    }

    @Override
    public void onHandler(int what, int arg1, int arg2, Object obj) {
        Log.e("onHandler", "what = " + what + "，arg1 = " + arg1 + "，arg2 = " + arg2 + "，obj " + (obj != null ? obj.toString() : ""));
    }

    /**
     * Back to the device list: the main screen comes to the top, the screens above it close.
     */
    public void gotoHomePage() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }
}
