/*
 * Plays back one recording from the device on a SurfaceView, using the window index and file path
 * passed by RemoteListActivity. When the surface is created, remote play is enabled, the stream is
 * started if that succeeds, and the surface is attached. When the surface is destroyed only
 * rendering is paused, and onDestroy stops the stream and disables remote play. The button toggles
 * pause and resume, and releasing the seek bar seeks. onHandler sets the bar's maximum once from a
 * total, advances it one step per progress callback, and closes the screen on end or error codes.
 */
package com.cysatro.cloudsee.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.common.util.util.AutoUtils;
import com.common.util.util.ToastUtil;
import com.jovision.ICurrentPage;
import com.jovision.JniUtil;
import com.jovision.SovUtil;
import com.cysatro.cloudsee.BaseActivity;
import com.cysatro.cloudsee.R;
import com.cysatro.cloudsee.view.TitleLayout;

import org.json.JSONException;
import org.json.JSONObject;

public class RemotePlayActivity extends BaseActivity implements SurfaceHolder.Callback, View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private int window;

    private String acBuffStr;

    private SurfaceHolder mSurfaceHolder;

    private SurfaceView mSurface;
    private Button mBtnPlay;
    private TextView mTxtLinkState;
    private SeekBar mSeekBar;
    private TitleLayout mTitleLayout;

    /**
     * totalProgress stays 0 until a total arrives. currentProgress counts progress callbacks in
     * the bar's units, and seekProgress holds the last bar value seen.
     */
    private int totalProgress, currentProgress = 0, seekProgress;
    /**
     * Mirrors the button label: false shows "stop", true shows "play".
     */
    private Boolean isPaused = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((ICurrentPage) getApplication()).addCurrentNotify(this);

        setContentView(R.layout.activity_remote_play);

        mTitleLayout = (TitleLayout) findViewById(R.id.title_layout);
        mSurface = (SurfaceView) findViewById(R.id.surface);
        mTxtLinkState = (TextView) findViewById(R.id.txt_link_state);
        mBtnPlay = (Button) findViewById(R.id.btn_play);
        mSeekBar = (SeekBar) findViewById(R.id.seek_bar);

        Intent intent = getIntent();
        if (intent != null) {
            window = intent.getIntExtra("window", 0);
            acBuffStr = intent.getStringExtra("acBuffStr");
        }

        mSurfaceHolder = mSurface.getHolder();
        mSurfaceHolder.addCallback(this);

        mTitleLayout.setTitle(R.drawable.ic_back, getString(R.string.playback), this);
        mBtnPlay.setOnClickListener(this);
        mSeekBar.setOnSeekBarChangeListener(this);

        mTxtLinkState.setText(getString(R.string.connecting));
        isPaused = false;//初始化播放状态
        mBtnPlay.setText(R.string.stop);

        AutoUtils.auto(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ((ICurrentPage) getApplication()).removeCurrentNotify(this);

        // Undoes surfaceCreated in reverse, first stopping the stream and then disabling remote
        // play for this window.
        SovUtil.stopStreamRemotePlay(window);
        SovUtil.enableRemotePlay(window, false);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        //开启远程回放
        boolean bResult = SovUtil.enableRemotePlay(window, true);
        if(bResult){
            SovUtil.startStreamRemotePlay(window, acBuffStr);
        }
        JniUtil.resumeSurface(window, holder.getSurface());
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only detaches rendering, and the stream itself is left running.
        JniUtil.pauseSurface(window);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.btn_play:
                // Each tap flips isPaused and the label together before sending resume or pause,
                // so the two stay in step.
                if(isPaused) {//当前暂停中，点此继续播放
                    isPaused = false;
                    mBtnPlay.setText(R.string.stop);
                    SovUtil.goonStreamCatRemotePlay(window);
                } else {
                    isPaused = true;
                    SovUtil.pauseStreamCatRemotePlay(window);
                    mBtnPlay.setText(R.string.play);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Also fires for the handler's own setProgress calls, but only onStopTrackingTouch sends a
        // seek.
        seekProgress = progress;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // currentProgress jumps to the seek target so later progress callbacks count on from
        // there.
        currentProgress = seekProgress;
        SovUtil.streamSeekTo(window, seekProgress);
    }

    @Override
    public void onHandler(int what, int arg1, int arg2, Object obj) {
        super.onHandler(what, arg1, arg2, obj);
        switch (what) {
            case 211:
                if (arg2 != 1) {//链接异常
                    ToastUtil.showToast(RemotePlayActivity.this, "视频连接异常断开");
                    gotoHomePage();
                }
                break;
            case 167:
                switch (arg2) {
                    case 1:
                    case 2:
                    case 3:
                        // Each of these three codes moves the bar one step, so after a seek to 40,
                        // three callbacks leave it at 43.
                        currentProgress++;
                        mSeekBar.setProgress(currentProgress);
                        break;
                    case 8:
                        mTxtLinkState.setText("");
                        // The maximum is set only once. optInt yields 0 if "total" is missing,
                        // which leaves totalProgress at 0 so a later callback can set it.
                        if(totalProgress == 0) {
                            JSONObject json;
                            try {
                                json = new JSONObject(obj.toString());
                                totalProgress = json.optInt("total");
                                mSeekBar.setMax(totalProgress);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    // Codes 50, 57 and 119 each show a toast and close the screen, and onDestroy
                    // then stops the stream.
                    case 50:
                        ToastUtil.showToast(RemotePlayActivity.this, "远程回放结束");
                        finish();
                        break;
                    case 57:
                        ToastUtil.showToast(RemotePlayActivity.this, "远程回放出错");
                        finish();
                        break;
                    case 119:
                        ToastUtil.showToast(RemotePlayActivity.this, "远程回放出错");
                        finish();
                        break;
                    default:
                        break;
                }
                break;
            case 172:
                if (arg2 == 6) {
                    // Only sub-code 6 of this message ends playback, and other values are ignored.
                    ToastUtil.showToast(RemotePlayActivity.this, "回放结束");
                    finish();
                }
                break;
            default:
                break;
        }
    }
}
