/*
 * Shows a camera's live video. The DeviceBean from the starting intent initialises a
 * VideoPresenter, which connects once the surface exists and the activity is resumed. The buttons,
 * checkboxes and direction pad then forward user actions to it, and every action except back is
 * refused with a toast until the presenter reports a connection. While resumed, the activity is
 * registered with the application as the current notify target, and console notifications reaching
 * onHandler go on to the presenter.
 */
package com.cysatro.cloudsee.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.util.util.AutoUtils;
import com.common.util.util.ToastUtil;
import com.jovision.ICurrentPage;
import com.cysatro.cloudsee.BaseMvpActivity;
import com.cysatro.cloudsee.R;
import com.cysatro.cloudsee.bean.DeviceBean;
import com.cysatro.cloudsee.fragment.IVideoView;
import com.cysatro.cloudsee.presenter.VideoPresenter;
import com.cysatro.cloudsee.util.RecordAudioPermissionDetect;
import com.cysatro.cloudsee.view.RotaryImageView;
import com.cysatro.cloudsee.view.TitleLayout;

public class CloudVideoActivity extends BaseMvpActivity<IVideoView, VideoPresenter> implements IVideoView, View.OnClickListener, SurfaceHolder.Callback, CompoundButton.OnCheckedChangeListener, RotaryImageView.OnTouchListener, View.OnTouchListener, RecordAudioPermissionDetect.OnPermitRecordListener {

  /**
   * Bundle key for the DeviceBean passed to SettingActivity; the incoming device is read under
   * ARGS instead.
   */
  public static final String DEVICE = "device";
  private TitleLayout mTitleLayout;
  // 播放窗
  private SurfaceView mSurface;
  private TextView mTxtLinkState;
  // 清晰度
  private ImageView mImgVideo;
  // 录像
  private ImageView mImgRecord;
  // 拍照
  private ImageView mImgPhoto;
  // 声音
  private CheckBox mChkSound;
  // 喊话
  private CheckBox mChkTalk;
  private Button mBtnPlayback;
  // 云台
  private RotaryImageView mCtlVideo;

  private SurfaceHolder mSurfaceHolder;
  /**
   * Tracks surface lifetime so onResume connects only when a surface is ready; otherwise
   * surfaceCreated makes the connection.
   */
  private boolean isSurfaceCreated = false;
  private DeviceBean mDeviceBean;
  private RecordAudioPermissionDetect mRecordAudioPermissionDetect;

  @Override
  protected VideoPresenter createPresenter() {
    return new VideoPresenter(this);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_cloud_video);
    mTitleLayout = findViewById(R.id.title_layout);
    mSurface = findViewById(R.id.surface);
    mTxtLinkState = findViewById(R.id.txt_link_state);
    mImgVideo = findViewById(R.id.img_video);
    mImgRecord = findViewById(R.id.img_record);
    mImgPhoto = findViewById(R.id.img_photo);
    mChkSound = findViewById(R.id.chk_sound);
    mChkTalk = findViewById(R.id.chk_talk);
    mBtnPlayback = findViewById(R.id.btn_playback);
    mCtlVideo = findViewById(R.id.ctl_video);

    Intent intent = getIntent();
    if (intent != null) {
      Bundle bundle = intent.getExtras();
      if (bundle != null) {
        // With no extras or no bean, init is skipped and mDeviceBean stays null.
        mDeviceBean = (DeviceBean) bundle.getSerializable(ARGS);
        if (mDeviceBean != null) {
          mPresenter.init(mDeviceBean);
        }
      }
    }

    mSurfaceHolder = mSurface.getHolder();
    mSurfaceHolder.addCallback(this);

    // The activity is passed as both click listeners, so the title bar's icon clicks reach
    // onClick.
    mTitleLayout.setTitle(R.drawable.ic_back, getString(R.string.camera), "", R.drawable.ic_setting, this, this);

    mImgVideo.setOnClickListener(this);
    mImgRecord.setOnClickListener(this);
    mImgPhoto.setOnClickListener(this);
    mBtnPlayback.setOnClickListener(this);

    // Touch listeners run before the checkbox toggles, which lets onTouch block a toggle while
    // unconnected.
    mChkSound.setOnTouchListener(this);
    mChkTalk.setOnTouchListener(this);

    mChkSound.setOnCheckedChangeListener(this);
    mChkTalk.setOnCheckedChangeListener(this);

    mCtlVideo.setTouchListener(this);

    mRecordAudioPermissionDetect = new RecordAudioPermissionDetect(this, this);

    AutoUtils.auto(this);
  }

  @Override
  protected void onResume() {
    super.onResume();
    mPresenter.resume();
    if (isSurfaceCreated) {
      // Connects here only when the surface outlived the pause; a recreated surface connects in
      // surfaceCreated instead.
      mPresenter.connect(mSurfaceHolder.getSurface());
    }
    ((ICurrentPage) getApplication()).addCurrentNotify(this);
    mRecordAudioPermissionDetect.startCheckRecordPermission();
  }

  @Override
  protected void onPause() {
    super.onPause();
    mPresenter.pause();
    // Unchecking fires onCheckedChanged, so sound is muted and talk stopped through the presenter
    // before leaving, if still connected.
    mChkSound.setChecked(false);
    mChkTalk.setChecked(false);
    ((ICurrentPage) getApplication()).removeCurrentNotify(this);
    mRecordAudioPermissionDetect.stopCheck();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // The connection is kept across pause and released only here.
    mPresenter.disconnect();
  }

  @Override
  public void onClick(View v) {
    int i = v.getId();
    // Back is checked before the connection test so the user can always leave.
    if (i == R.id.img_back) {
      finish();

    } else if (!mPresenter.isConnected()) {
      toast(getString(R.string.please_wait_connect_success));

    } else if (i == R.id.img_right) {
      Bundle bundle = new Bundle();
      bundle.putSerializable(DEVICE, mDeviceBean);
      // The presenter's window number goes along with the device, under ARGS.
      bundle.putInt(ARGS, mPresenter.getWindow());

      Intent intent = new Intent(this, SettingActivity.class);
      intent.putExtras(bundle);
      startActivity(intent);

    } else if (i == R.id.img_video) {
      mPresenter.changeStream();

    } else if (i == R.id.img_record) {
      mPresenter.record();

    } else if (i == R.id.img_photo) {
      mPresenter.takePhoto();

    } else if (i == R.id.btn_playback) {
      mPresenter.remotePlay();

    }

  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    // Only release or cancel matters: an unconnected release returns true and is consumed, so the
    // box does not toggle. Otherwise false lets the normal toggle and onCheckedChanged run, after
    // the record permission check restarts.
    if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
      if (!mPresenter.isConnected()) {
        toast(getString(R.string.please_wait_connect_success));
        return true;
      }

      mRecordAudioPermissionDetect.startCheckRecordPermission();
    }
    return false;

  }

  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    if (!mPresenter.isConnected()) {
      toast(getString(R.string.please_wait_connect_success));
      return;
    }

    int id = buttonView.getId();
    if (id == R.id.chk_sound) {
      // A checked sound box means unmuted, hence the negation; talk follows the box directly.
      mPresenter.mute(!isChecked);

    } else if (id == R.id.chk_talk) {
      mPresenter.doubleCall(isChecked);

    }
  }

  @Override
  public void onTouch(RotaryImageView.PART part) {
    if (!mPresenter.isConnected()) {
      toast(getString(R.string.please_wait_connect_success));
      return;
    }

    mPresenter.cloudCtrl(part);
  }

  @Override
  public void surfaceCreated(SurfaceHolder surfaceHolder) {
    isSurfaceCreated = true;

    // Covers a surface that appears after onResume has already run.
    mPresenter.connect(surfaceHolder.getSurface());
  }

  @Override
  public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {
  }

  @Override
  public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
    // No disconnect here; the next connect happens in surfaceCreated or onResume.
    isSurfaceCreated = false;
  }

  @Override
  public void toast(String toast) {
    ToastUtil.showToast(this, toast);
  }

  @Override
  public void setLinkState(String state) {
    mTxtLinkState.setText(state);
  }

  @Override
  public void setVideoType(int videoType) {
    // Values other than 1, 2 and 3 leave the current icon unchanged.
    if (videoType == 1) {
      mImgVideo.setImageResource(R.drawable.ic_video_hd);
    } else if (videoType == 2) {
      mImgVideo.setImageResource(R.drawable.ic_video_standard);
    } else if (videoType == 3) {
      mImgVideo.setImageResource(R.drawable.ic_video_fluency);
    }
  }

  /**
   * JNI console notifications
   */
  @Override
  public void onHandler(int what, int arg1, int arg2, Object obj) {
    // The base class logs the notification first, then the presenter handles it.
    super.onHandler(what, arg1, arg2, obj);

    mPresenter.onHandler(what, arg1, arg2, obj);
  }

  @Override
  public void isPermit(boolean flag) {
    Log.e("permit", "+++++ flag = " + flag);
    // The detector's result, from checks started in onResume and on checkbox release, is stored in
    // the presenter.
    mPresenter.setRecordPermitFlag(flag);
  }


}
