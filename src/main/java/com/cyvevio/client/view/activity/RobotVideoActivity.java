/*
 * Shows a remote device's live video and audio and sends it motion, emoji, text and speech
 * commands, all through the NetApi singleton. Video start runs on GetVideoThread: while it is
 * marked available and not playing, it requests a session id, then waits for one of three things.
 * These are showRecv posting the id to mEvtHandler (which calls openVideo), showStream reporting
 * frames, or a failure flag. Outcomes come back to the main thread as EVT_* messages that switch
 * the start icon and the progress bar. Audio frames go to AudioPlayThread, which writes the newest
 * buffer to an AudioTrack. Replies arrive only between onResume's addRecvListener and onPause's
 * removeRecvListener.
 */
package com.cyvevio.client.view.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.common.util.util.KeyBordStateUtil;
import com.common.util.util.TraceUtil;
import com.cyvevio.client.R;
import com.cyvevio.client.model.IflySpeechClient;
import com.cyvevio.client.utils.PromptDialog;
import com.cyvevio.client.utils.Utils;
import com.cyvevio.client.view.adapter.EmojiAdapter;
import com.cyvevio.client.view.view.RotaryImageView;
import com.cyvevio.client.view.view.SpeechView;
import com.cyvevio.client.view.view.VerticalSeekBar;
import com.cyvevio.client.view.view.VideoSurfaceView;
import com.cysatro.bot.ErrorCodeMsg;
import com.cysatro.bot.NetApi;
import com.cysatro.bot.model.SettingParams;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing ShowRecvListener supplies showRecv for command replies and showStream for stream
 * frames; both arrive only after onResume registers this instance with NetApi.
 */
public class RobotVideoActivity extends Activity implements NetApi.ShowRecvListener {
    /**
     * Kept as a field so the anonymous listeners and handlers below can pass the activity as a
     * Context, where a bare this would be the inner class.
     */
    private Activity mContext = this;
    private NetApi mNetApi;

    private GetVideoThread mGetVideoThread;
    private AudioPlayThread mAudioPlayThread;

    /**
     * Index into the body-part table of robotXBStartMotion and robotXBStopMotion: btn_head and
     * btn_foot set 1 and 4, and the left and right seek bars set 2 and 3 when touched.
     */
    private int mMotionPart = 0;
    /**
     * Direction sent as the control index: 1 to 4 from the rotary parts or 1 and 2 from the seek
     * bars; 5 marks a released rotary, which stops mTimerRun from reposting.
     */
    private int mDirection = 0;
    /**
     * Target id read from the "to_id" extra (0 if missing); every motion, setting and video call
     * in this class addresses it.
     */
    private int mToId = 0;
    private String TAG = "friendss";
    /**
     * Dialog texts: not_wifi is shown once in onCreate, and the others are shown by mEvtHandler
     * for EVT_NET_SLOW, EVT_OCCUPIED, EVT_NOT_FIND and EVT_USER_NOT_PERMISSION.
     */
    private final String not_wifi = "你现在不在无线局域网环境，继续操作会消耗较多流量。";
    private final String net_slow = "网络状况不佳，请稍后再试";
    private final String device_occupied = "小宝视频已被占用，请稍后再试";
    private final String not_find_device = "小宝不在线";
    private final String not_permission = "没有权限";

    /**
     * Event codes for mEvtHandler. They are posted from click handlers, NetApi callbacks and
     * GetVideoThread, so every view change they cause runs on the looper the handler was created
     * on.
     */
    private final int EVT_LOAD = 1;
    private final int EVT_PLAY = 2;
    private final int EVT_NET_SLOW = 3;
    private final int EVT_OCCUPIED = 4;
    private final int EVT_NOT_FIND = 5;
    private final int EVT_USER_STOP = 6;
    private final int EVT_USER_NOT_PERMISSION = 7;
    private final int EVT_OPEN_VIDEO = 8;

    private ImageView startView, backView, takePhoto, recordVideo;
    private ProgressBar mProgressBar;
    private VideoSurfaceView mVideoView;
    private View clickView;

    boolean recordStatus = false;

    /**
     * The visibility of startView and mProgressBar encodes the video state: start visible with
     * spinner gone means idle, start gone with spinner visible means loading, and both gone means
     * playing. The click handler in initView reads the state back the same way.
     */
    private Handler mEvtHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case EVT_LOAD:
                    // EVT_LOAD comes from a start click or from setPlayState when frames stop; it
                    // moves to loading unless the spinner is already up.
                    if (View.GONE == mProgressBar.getVisibility()) {
                        uiTryLoadingVideo();
                    }
                    break;

                case EVT_PLAY:
                    // Hiding only the spinner leaves both views gone, which is the playing state.
                    if (mProgressBar.getVisibility() == View.VISIBLE) {
                        mProgressBar.setVisibility(View.GONE);
                    }
                    break;

                // Each failure event returns to idle and shows its text; showDialogOnly drops the
                // text if another dialog from this class is still open.
                case EVT_NET_SLOW:
                    uiAbortLoadingVideo();
                    showDialogOnly(mContext, net_slow, null);
                    break;

                case EVT_OCCUPIED:
                    uiAbortLoadingVideo();
                    showDialogOnly(mContext, device_occupied, null);
                    break;

                case EVT_NOT_FIND:
                    uiAbortLoadingVideo();
                    showDialogOnly(mContext, not_find_device, null);
                    break;

                // A user stop returns to idle without any dialog.
                case EVT_USER_STOP:
                    uiAbortLoadingVideo();
                    break;

                case EVT_USER_NOT_PERMISSION:
                    uiAbortLoadingVideo();
                    showDialogOnly(mContext, not_permission, null);
                    break;

                // The id comes from showRecv. openVideo returns false when onOpenVideo returns 0,
                // and openVideoFailure then ends GetVideoThread's wait early so that attempt is
                // counted as a retry.
                case EVT_OPEN_VIDEO:
                    String sessionId = (String) msg.obj;
                    if (!TextUtils.isEmpty(sessionId)) {
                        if (! openVideo(sessionId)) {
                            mGetVideoThread.openVideoFailure();
                        }
                    }
                    break;
                default:
                    break;
            }

            // Returning false lets the Handler's own handleMessage run too, which does nothing for
            // a plain Handler.
            return false;
        }
    });
    LinearLayout ctlLayout;
    LinearLayout speechLayout;
    private RelativeLayout ctlLayoutRotary;
    private RelativeLayout ctlLayoutHand;
    private LinearLayout ctlLayoutEmotion;
    private RelativeLayout ctlLayoutSpeech;
    private RotaryImageView mRotaryImageView;
    private VerticalSeekBar mLeftHand, mRightHand;
    private LinearLayout mDotLayout;
    private ViewPager mEmojiViewPager;
    private EmojiAdapter mEmojiAdapter;
    private ImageView keyboardImg;
    private EditText sendContent;
    private Button sendBtn;
    private ImageView speechImg;
    private SpeechView speeching;
    private ImageView dialogImg;
    private SpeechView recognizing;
    private IflySpeechClient mSpeechClient;

    RadioGroup navGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: the layout must be set before initView looks up views, and NetApi must be
        // fetched before any listener can send a command.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_robot_video);
        // With no extra the id is 0, and all commands are still sent with it.
        mToId = getIntent().getIntExtra("to_id", 0);
        TraceUtil.e("VideoTest", "onCreate::mToId: " + mToId);

        mNetApi = NetApi.getInstance();

        initView();

        // Both threads start at once. GetVideoThread does nothing until setAvailable(true), while
        // AudioPlayThread's track is already playing and waits for a buffer.
        mGetVideoThread = new GetVideoThread();
        mGetVideoThread.start();

        mAudioPlayThread = new AudioPlayThread();
        mAudioPlayThread.start();

        // The dialog has no button listener, so it only informs and does not block the video or
        // controls.
        if (!Utils.isWifiConnected(this)) {
            showDialog(this, not_wifi, null);
        }

        // Created after initView. This works because the speech listeners built there only use
        // mSpeechClient when clicked.
        mSpeechClient = new IflySpeechClient(this);
    }

    /**
     * Moves to the loading state described at mEvtHandler.
     */
    private void uiTryLoadingVideo() {
        startView.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Returns to the idle state; it is also called from onPause whatever the current state is.
     */
    private void uiAbortLoadingVideo() {
        startView.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.GONE);
    }

    private void initView() {
        // initNav runs first because it builds the control and speech panels whose views the rest
        // of the activity uses.
        initNav();

        mProgressBar = (ProgressBar) findViewById(R.id.video_progressbar);
        mVideoView = (VideoSurfaceView) findViewById(R.id.iv_video);
        backView = (ImageView) findViewById(R.id.video_back);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        startView = (ImageView) findViewById(R.id.start_video);
        clickView = findViewById(R.id.view_click);
        clickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One tap toggles the video. Idle starts it: the thread is marked available and
                // EVT_LOAD shows the spinner. Loading or playing stops it: the stream is closed,
                // the thread is stopped from retrying, and EVT_USER_STOP returns to idle. With
                // both views visible nothing happens.
                int start = startView.getVisibility();
                int progress = mProgressBar.getVisibility();
                if (start == View.VISIBLE && progress == View.GONE) {
                    // setAvailable(true) also resets the retry count and clears isPlaying, so the
                    // next thread pass sends a fresh session request.
                    mGetVideoThread.setAvailable(true);
                    mEvtHandler.obtainMessage(EVT_LOAD).sendToTarget();
                } else if (start == View.GONE && progress == View.VISIBLE) {
                    closeVideo();
                    mGetVideoThread.setAvailable(false);
                    mEvtHandler.obtainMessage(EVT_USER_STOP).sendToTarget();
                } else if(start == View.GONE && progress == View.GONE){
                    closeVideo();
                    mGetVideoThread.setAvailable(false);
                    mEvtHandler.obtainMessage(EVT_USER_STOP).sendToTarget();
                }
            }
        });

        takePhoto = (ImageView) findViewById(R.id.ctrl_take_photo);
        recordVideo = (ImageView) findViewById(R.id.ctrl_record_video);
        // Both controls are hidden and get no listeners.
        takePhoto.setVisibility(View.GONE);
        recordVideo.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Replies and frames are delivered only while this listener is registered, which is
        // between onResume and onPause.
        mNetApi.addRecvListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Pausing always ends the video: the stream is closed, GetVideoThread stops retrying, and
        // the UI is set back to idle.
        closeVideo();
        mGetVideoThread.setAvailable(false);
        uiAbortLoadingVideo();

        // A null token clears every pending message, including an EVT_OPEN_VIDEO that would
        // otherwise open the video after the pause.
        mEvtHandler.removeCallbacksAndMessages(null);
        // Stops the 500 ms foot-motion repeat so no start commands are sent while paused.
        mTimerHandler.removeCallbacks(mTimerRun);
        mNetApi.removeRecvListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // closeThread only clears a flag. Each loop exits on its next pass, and the audio thread
        // stops and releases its track itself.
        mGetVideoThread.closeThread();
        mGetVideoThread = null;

        mAudioPlayThread.closeThread();
        mAudioPlayThread = null;

        // Releases the recognizer that both speech panels use.
        mSpeechClient.closeSpeech();

        // Undoes the registration made in initCtlLayoutSpeech.
        keyBordStateUtil.removeOnKeyBordStateListener();

        TraceUtil.e("-----------------","onDestroy");
    }

    public void robotXBStartMotion(int bodyPart, int controlType,
                                   int angle, int speed, int direction, int from_id, int to_id) {
        // Indices are mapped through these tables modulo their length. For example, bodyPart 1
        // gives 1001 and 4 gives 3001, and controlType 2 gives 1002 and 6 wraps to 0. A negative
        // index throws ArrayIndexOutOfBoundsException because % keeps the sign.
        int[] mapOfBodyPart = {0, 1001, 2001, 2002, 3001};
        int[] mapOfControlType = {0, 1001, 1002, 1003, 1004, 1005};
        int _bodyPart = mapOfBodyPart[bodyPart % mapOfBodyPart.length];
        int _controlType = mapOfControlType[controlType % mapOfControlType.length];
        int _from_id;
        // A from_id of 0 means use the uid that mNetApi.getUID returns; every caller here passes
        // 0.
        if (from_id == 0) {
            _from_id = mNetApi.getUID();
        } else {
            _from_id = from_id;
        }

        // For bodyPart 1 the speed is forced to 1, whatever callers pass (they pass
        // MOTION_CONTROL_MAX_SPEED, 4).
        if (bodyPart == 1) {
            speed = 1;
        }
        //创建json
        JSONObject paramParamObj = new JSONObject();
        try {
            paramParamObj.put("version", 1.0);
            paramParamObj.put("from_id", _from_id);
            paramParamObj.put("to_id", to_id);
            paramParamObj.put("body_part", _bodyPart);
            paramParamObj.put("control", _controlType);
            paramParamObj.put("speed", speed);
            // For bodyPart 4 the extra fields use the raw controlType as direction. For example,
            // foot with direction 3 sends control 1003 and direction 3, plus sport_mode 1100,
            // circle_time 10 and circle 1.
            if (bodyPart == 4) {
                paramParamObj.put("sport_mode", 1100);
                paramParamObj.put("direction", controlType);
                paramParamObj.put("circle_time", 10);
                paramParamObj.put("circle", 1);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        TraceUtil.e("VideoTest", "$$$$$$$$$$$$$$$$$$$$$$ " + paramParamObj.toString());

        //发送控制转动的指令
        mNetApi.onSendPostCMD(to_id, paramParamObj.toString(),
                1050624, NetApi.getSEQ());
    }

    public void robotXBStopMotion(int bodyPart, int from_id, int to_id) {
        int[] mapOfBodyPart = {0, 1001, 2001, 2002, 3001};
        // Uses the same body-part table as robotXBStartMotion, so the same bodyPart stops what it
        // started.
        int _bodyPart = mapOfBodyPart[bodyPart % mapOfBodyPart.length];

        int _from_id;
        if (from_id == 0) {
            _from_id = mNetApi.getUID();
        } else {
            _from_id = from_id;
        }
        //创建json
        JSONObject paramParamObj = new JSONObject();
        try {
            paramParamObj.put("version", 1.0);
            paramParamObj.put("from_id", _from_id);
            paramParamObj.put("to_id", to_id);
            paramParamObj.put("body_part", _bodyPart);
            // The control value is fixed at 1005, the same value that controlType 5 maps to in
            // robotXBStartMotion.
            paramParamObj.put("control", 1005);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //发送控制停止转动的指令
        mNetApi.onSendPostCMD(to_id, paramParamObj.toString(),
                1050624, NetApi.getSEQ());
    }

    //关于回复
    @Override
    public void showRecv(int cmd, int result, Object object, int seq) {
        TraceUtil.e(TAG, "showRecv: " + cmd + "  result:" + result + "  obj:[" + object + "]  seq:" + seq);
        // Only cmd 26 is handled. A result of 0 carries a SettingParams payload; any other result
        // is an error code.
        if (cmd == 26) {
            if (result == 0) {
                SettingParams results = (SettingParams) object;
                // Type 1050880 is the type getVideoSessionId sends. Its replies are ignored once
                // playing, so a late reply cannot reopen a running stream.
                if (results != null && results.getType() == 1050880 && !mGetVideoThread.getPlayState()) {
                    String params = results.getParams();
                    TraceUtil.e("params", params + "");
                    try {
                        JSONObject obj = new JSONObject(params);
                        if (obj.has("session_id")) {
                            String sessionId = obj.getString("session_id");
                            // A usable id goes to the main thread as EVT_OPEN_VIDEO. An empty id
                            // or "occupied" stops the retries and shows the occupied dialog.
                            if (!TextUtils.isEmpty(sessionId) && !sessionId.equals("occupied")) {
                                Message msg = mEvtHandler.obtainMessage();
                                msg.what = EVT_OPEN_VIDEO;
                                msg.obj = sessionId;
                                mEvtHandler.sendMessage(msg);
                            } else {
                                mGetVideoThread.setAvailable(false);
                                mEvtHandler.obtainMessage(EVT_OCCUPIED).sendToTarget();
                            }
                        }else {
                            // Without session_id, result -2 means no permission and any other
                            // value except 1 is treated as slow network. Result 1 does nothing, so
                            // the thread keeps waiting; if "result" is missing, getInt throws and
                            // the reply is ignored.
                            int ret = obj.getInt("result");
                            if (ret == -2) {
                                //没有权限
                                mGetVideoThread.setAvailable(false);
                                mEvtHandler.obtainMessage(EVT_USER_NOT_PERMISSION).sendToTarget();
                            }else if (ret != 1) {
                                mGetVideoThread.setAvailable(false);
                                mEvtHandler.obtainMessage(EVT_NET_SLOW).sendToTarget();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else if (results != null && results.getType() != 1050880) {
                    String params = results.getParams();
                    TraceUtil.e("params", params + "");
                    try {
                        JSONObject obj = new JSONObject(params);
                        int ret = obj.getInt("result");
                        if (ret == -2) {
                            showDialogOnly(mContext, "没有权限", null);
                        }else if (ret == -1) {
                            showDialogOnly(mContext, "请求失败", null);
                        }else if (ret != 1) {
                            showDialogOnly(mContext, "其它原因导致请求失败", null);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                TraceUtil.e("QHSDK", "seq: " + seq + " <----> " + getString(R.string.error_msg, result, ErrorCodeMsg.showError(this, result)));
                // Error 105012 ends the attempts with the not-found dialog; every other error is
                // shown as a toast.
                if (result == 105012) {
                    System.out.println("EVT_NOT_FIND");
                    mGetVideoThread.setAvailable(false);
                    mEvtHandler.obtainMessage(EVT_NOT_FIND).sendToTarget();
                } else {
                    // sessionSeq holds only the newest session request's sequence, so an error for
                    // that request ends the current wait at once, while errors for other commands
                    // do not.
                    if (sessionSeq == seq) {
                        mGetVideoThread.sessionFailure();
                    }
                    Toast.makeText(this, getString(R.string.error_msg, result, ErrorCodeMsg.showError(this, result)), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public void showStream(int frame_type, int sub_type, int width, int height, byte[] imgDat, int frame_seq) {
        // A frame with type 0 and width 0 counts as the stream stopping; every other frame, audio
        // (type 3, width 0) included, counts as playing.
        if (frame_type == 0 && width == 0) {
            mGetVideoThread.setPlayState(false);
        } else {
            mGetVideoThread.setPlayState(true);
        }

        // Audio frames go to the audio thread. Other frames with a zero width or height are
        // dropped, and the rest are drawn by mVideoView.
        if (frame_type == 3 || width == 0 || height == 0) {
            if (frame_type == 3) {
                mAudioPlayThread.setData(imgDat);
            }
        } else {
            mVideoView.setData(width, height, imgDat);
        }
    }

    /**
     * Written by each getVideoSessionId call and compared against reply sequences in showRecv.
     */
    private int sessionSeq;
    /**
     * Sends an empty JSON object as setting type 1050880 with a new sequence number. It returns
     * true when the send returns 0; the session id itself arrives later in showRecv.
     */
    private boolean getVideoSessionId() {
        sessionSeq = NetApi.getSEQ();
        long ret = mNetApi.onSendSettingCMD(mToId, "{}",
                1050880, sessionSeq);
        TraceUtil.e(TAG, "getVideoSessionId " + ret + " <----> seq" + sessionSeq);
        return ret == 0;
    }

    /**
     * Returns true when onOpenVideo returns nonzero, and EVT_OPEN_VIDEO treats false as an open
     * failure.
     */
    private boolean openVideo(String sessionId) {
        long ret = mNetApi.onOpenVideo(mToId, sessionId);
        TraceUtil.e(TAG, "openVideo " + ret);
        return ret != 0;
    }

    /**
     * Closes the stream locally and sends setting type 1050881 to the device. It is called from
     * the UI thread and from GetVideoThread alike.
     */
    private void closeVideo() {
        TraceUtil.e(TAG, "---------> closeVideo");
        mNetApi.onCloseVideo();
        mNetApi.onSendSettingCMD(mToId, "{}",
                1050881, NetApi.getSEQ());
    }

    class GetVideoThread extends Thread {
        /**
         * Number of consecutive attempts without playback before the thread gives up with
         * EVT_NET_SLOW.
         */
        private static final int MAX_VIDEO_RETRY = 5;
        /**
         * Milliseconds one attempt waits for playback or a failure.
         */
        private static final int MAX_REPLY_TIME = 30000;

        /**
         * Counts consecutive failed attempts; setAvailable and the start of playback reset it to
         * 0.
         */
        private AtomicInteger mVideoTryCnt = new AtomicInteger(0);
        private volatile boolean isRunning = true;
        private volatile boolean isAvailable = false;
        private volatile boolean isPlaying = false;
        /**
         * Set by sessionFailure, openVideoFailure or setPlayState(false) to end an attempt's wait
         * early; both flags are cleared when each attempt starts.
         */
        private volatile boolean isSessionFailure;
        private volatile boolean isOpenFailure;

        public GetVideoThread() {
        }

        @Override
        public void run() {
            // Each pass makes at most one attempt, and only while the thread is available and
            // nothing is playing.
            while (isRunning) {
                if (isAvailable && ! getPlayState()) {
                    isOpenFailure = false;
                    isSessionFailure = false;
                    // If the request cannot be sent, the failure flag makes the wait end right
                    // after the one-second sleep.
                    if (! getVideoSessionId()) {
                        sessionFailure();
                    }
                    // lastTime is taken before the sleep, so that second counts toward the 30 s
                    // limit.
                    long lastTime = System.currentTimeMillis();
                    try {
                        sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    //等待开始播放或失败，最多 MAX_REPLY_TIME
                    long elapsed;
                    // Spins until playback starts, a failure flag is set, or 30 s pass. For
                    // example, if the id arrives after 3 s and the first frame after 5 s,
                    // isPlaying ends the wait and no retry is counted.
                    while ((elapsed = System.currentTimeMillis() - lastTime) < MAX_REPLY_TIME
                            && ! isPlaying && ! isSessionFailure && ! isOpenFailure) {

                    }
                    // Only a real timeout closes the stream here; a session failure leaves it as
                    // it is.
                    if (elapsed >= MAX_REPLY_TIME && ! isPlaying && ! isSessionFailure) {
                        closeVideo();
                    }
                    // Any attempt without playback counts. After 5 of them (about 150 s if each
                    // times out), the stream is closed, the thread is made unavailable and the
                    // slow-network dialog is posted; otherwise the next pass retries at once.
                    if (! isPlaying) {
                        mVideoTryCnt.incrementAndGet();
                        TraceUtil.e("QHSDK", "" + MAX_VIDEO_RETRY + " <--------------> " + mVideoTryCnt.get());
                        if (mVideoTryCnt.get() >= MAX_VIDEO_RETRY) {
                            closeVideo();
                            setAvailable(false);
                            mEvtHandler.obtainMessage(EVT_NET_SLOW).sendToTarget();
                        }
                    }
                }
            }
        }

        public void closeThread() {
            // Only ends the run loop; an attempt already waiting still finishes its wait first.
            isRunning = false;
        }

        /**
         * Resets the retry count in both directions; true also clears isPlaying so a fresh session
         * is requested.
         */
        public void setAvailable(boolean isAvailable) {
            this.isAvailable = isAvailable;
            mVideoTryCnt.set(0);
            if(isAvailable) {
                this.isPlaying = false;
            }
        }

        /**
         * On a change from stopped to playing it posts EVT_PLAY and resets the retry count; on a
         * change from playing to stopped it posts EVT_LOAD to show the spinner again. Every false
         * call also sets the open-failure flag, which ends a wait in progress.
         */
        public synchronized void setPlayState(boolean isPlaying) {
            if (! this.isPlaying && isPlaying) {
                mEvtHandler.obtainMessage(EVT_PLAY).sendToTarget();
                mVideoTryCnt.set(0);
                TraceUtil.e(TAG, "play status " + isPlaying);
            } else if (this.isPlaying && ! isPlaying) {
                mEvtHandler.obtainMessage(EVT_LOAD).sendToTarget();
            }
            this.isPlaying = isPlaying;

            if (! isPlaying) {
                TraceUtil.e(TAG, "play status " + isPlaying);
                openVideoFailure();
            }
        }

        /**
         * Synchronized with setPlayState so readers see the state that callback last set.
         */
        public synchronized boolean getPlayState() {
            return isPlaying;
        }

        public void sessionFailure() {
            isSessionFailure = true;
        }

        public void openVideoFailure() {
            isOpenFailure = true;
        }
    }

    /**
     * Sample rate, channel mask and encoding for the AudioTrack; AudioPlayThread uses 8000 Hz,
     * mono, 16-bit PCM.
     */
    public class AudioParam {
        int mFrequency;
        int mChannel;
        int mSampBit;

        public AudioParam(int freq, int channel, int sampbit) {
            mFrequency = freq;
            mChannel = channel;
            mSampBit = sampbit;
        }
    }

    /**
     * Hands audio frames over by keeping only the newest buffer. If two frames arrive before run
     * checks isNewCache, the first is replaced and never played.
     */
    class AudioPlayThread extends Thread {
        private volatile boolean isNewCache = false;
        private volatile byte[] cImgDat;
        private volatile boolean isRunning = true;

        private AudioParam mAudioParam = new AudioParam(8000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
        /**
         * The track buffer is the platform minimum for these parameters plus 100 bytes.
         */
        private int mAudioBufSize = AudioTrack.getMinBufferSize(mAudioParam.mFrequency, mAudioParam.mChannel, mAudioParam.mSampBit);
        private AudioTrack mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, mAudioParam.mFrequency, mAudioParam.mChannel,
                mAudioParam.mSampBit, mAudioBufSize + 100, AudioTrack.MODE_STREAM);

        public AudioPlayThread() {
            // The track is started when the thread object is built in onCreate, before any frame
            // arrives.
            mAudioTrack.play();
        }

        /**
         * A null frame is ignored and the previous buffer is kept. The array is stored by
         * reference, not copied.
         */
        public synchronized void setData(byte[] imgDat) {
            if (imgDat != null) {
                cImgDat = imgDat;
                isNewCache = true;
            }
        }

        /**
         * In MODE_STREAM this write blocks until the data is queued; because it shares the lock
         * with setData, an incoming frame waits for it to finish.
         */
        public synchronized void write() {
            mAudioTrack.write(cImgDat, 0, cImgDat.length);
        }

        public void closeThread() {
            isRunning = false;
        }

        @Override
        public void run() {
            // Polls the flag and plays each new buffer once. After closeThread, the track is
            // stopped and released on this thread.
            while (isRunning) {
                if (isNewCache) {
                    isNewCache = false;
                    write();
                }
            }
            mAudioTrack.stop();
            mAudioTrack.release();
        }
    }

    /**
     * dialogOnly keeps the last dialog shown by either method, so showDialogOnly can tell whether
     * one is still open.
     */
    private PromptDialog.Builder iBuilder;
    private PromptDialog dialogOnly = null;

    /**
     * Always builds and shows a new dialog and records it in dialogOnly; it is used for the Wi-Fi
     * notice.
     */
    public void showDialog(Activity context, String message, DialogInterface.OnClickListener listener) {
        iBuilder = new PromptDialog.Builder(context);
        iBuilder.setTitle("提示");
        iBuilder.setContent(message);
        iBuilder.setPositiveButton("确认", listener);
        dialogOnly = iBuilder.create();
        dialogOnly.show();
    }

    /**
     * While a recorded dialog is showing, the new message is dropped rather than queued.
     */
    public void showDialogOnly(Activity context, String message, DialogInterface.OnClickListener listener) {
        if (dialogOnly == null || !dialogOnly.isShowing()) {
            iBuilder = new PromptDialog.Builder(context);
            iBuilder.setTitle("提示");
            iBuilder.setContent(message);
            iBuilder.setPositiveButton("确认", listener);
            dialogOnly = iBuilder.create();
            dialogOnly.show();
        }
    }

    //初始化导航
    private void initNav(){
        navGroup = (RadioGroup) findViewById(R.id.nav_menu);
        ctlLayout = (LinearLayout) findViewById(R.id.layout_ctrl);
        speechLayout = (LinearLayout) findViewById(R.id.layout_speech);

        initCtlLayout(ctlLayout);
        initSpeechLayout(speechLayout);

        // Hides both panels, shows the one for the checked tab and closes the keyboard; other ids
        // leave both hidden.
        navGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                ctlLayout.setVisibility(View.GONE);
                speechLayout.setVisibility(View.GONE);
                switch(checkedId) {
                    case R.id.nav_ctrl:
                        ctlLayout.setVisibility(View.VISIBLE);
                        break;
                    case R.id.nav_speech:
                        speechLayout.setVisibility(View.VISIBLE);
                        break;
                }
                hideKeyBoard();
            }
        });
        // Called after the listener is set so it fires and shows the control panel at start.
        navGroup.check(R.id.nav_ctrl);
    }

    private void initCtlLayout(LinearLayout layout){
        ctlLayoutRotary = (RelativeLayout) findViewById(R.id.layout_ctrl_rotary);
        ctlLayoutHand = (RelativeLayout) findViewById(R.id.layout_ctrl_hand);
        ctlLayoutEmotion = (LinearLayout) findViewById(R.id.layout_ctrl_emotion);
        ctlLayoutSpeech = (RelativeLayout) findViewById(R.id.layout_ctrl_speech);

        // Shows one control sub-panel. Head and foot set mMotionPart to 1 and 4; the other buttons
        // leave it as it is, and the hand seek bars set their own values on touch.
        navClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ctlLayoutRotary.setVisibility(View.GONE);
                ctlLayoutHand.setVisibility(View.GONE);
                ctlLayoutEmotion.setVisibility(View.GONE);
                ctlLayoutSpeech.setVisibility(View.GONE);
                switch (v.getId()){
                    case R.id.btn_head:
                        mMotionPart = 1;
                        ctlLayoutRotary.setVisibility(View.VISIBLE);
                        break;
                    case R.id.btn_hand:
                        ctlLayoutHand.setVisibility(View.VISIBLE);
                        break;
                    case R.id.btn_foot:
                        mMotionPart = 4;
                        ctlLayoutRotary.setVisibility(View.VISIBLE);
                        break;
                    case R.id.btn_emotion:
                        ctlLayoutEmotion.setVisibility(View.VISIBLE);
                        break;
                    case R.id.btn_speech:
                        ctlLayoutSpeech.setVisibility(View.VISIBLE);
                        break;
                }
                hideKeyBoard();
            }
        };

        // Matches the head panel shown at start, so the rotary sends head commands before any
        // button is clicked.
        mMotionPart = 1;

        RadioButton headBtn = (RadioButton)findViewById(R.id.btn_head);
        headBtn.setOnClickListener(navClickListener);

        // setChecked does not call the click listener, so performClick below is what shows the
        // rotary panel and hides the others.
        headBtn.setChecked(true);

        findViewById(R.id.btn_hand).setOnClickListener(navClickListener);
        findViewById(R.id.btn_foot).setOnClickListener(navClickListener);
        findViewById(R.id.btn_emotion).setOnClickListener(navClickListener);
        findViewById(R.id.btn_speech).setOnClickListener(navClickListener);

        headBtn.performClick();

        // The sub-panels are set up after the listener so their views exist when first shown.
        initCtlLayoutRotary();
        initCtlLayoutHand();
        initCtlLayoutEmotion();
        initCtlLayoutSpeech();
    }

    private void initSpeechLayout(LinearLayout layout) {
        dialogImg = (ImageView) findViewById(R.id.img_dialog);
        recognizing = (SpeechView) findViewById(R.id.recognizing);
        // Swaps the icon for the recognizing view during recognition and restores it in the
        // callback. Recognized text goes to sendDialog; a failure with a message shows a toast.
        dialogImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.img_dialog) {
                    dialogImg.setVisibility(View.INVISIBLE);
                    recognizing.setVisibility(View.VISIBLE);
                    mSpeechClient.startRecognize(mContext, new IflySpeechClient.onRecognizeListener() {
                        @Override
                        public void onRecognize(boolean issuccess, String result) {
                            dialogImg.setVisibility(View.VISIBLE);
                            recognizing.setVisibility(View.INVISIBLE);

                            if (issuccess) {
                                sendDialog(result);
                            } else {
                                if (!TextUtils.isEmpty(result)) {
                                    Toast.makeText(mContext, result, Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    private void initCtlLayoutRotary(){
        mRotaryImageView = (RotaryImageView) findViewById(R.id.ctrl_rotary);
        // Touch parts map to directions: top 1, bottom 2, left 3, right 4. Release (no) sends a
        // stop for the current part, sets mDirection to 5 and cancels the repeat.
        mRotaryImageView.setTouchListener(new RotaryImageView.OnTouchListener() {
            @Override
            public void onTouch(RotaryImageView.PART part) {
                //旋转部分
                switch (part) {
                    case top:
                        mDirection = 1;
                        break;
                    case right:
                        mDirection = 4;
                        break;
                    case bottom:
                        mDirection = 2;
                        break;
                    case left:
                        mDirection = 3;
                        break;
                    case no:
                        System.out.println("onTouch no");
                        robotXBStopMotion(mMotionPart,0, mToId);
                        mDirection = 5;
                        mTimerHandler.removeCallbacks(mTimerRun);
                        break;
                }

                // Every pressed part sends a start command. For the foot it is also repeated every
                // 500 ms by mTimerRun; for example, right on foot sends body_part 3001, control
                // 1004 and direction 4 until release.
                if(part!= RotaryImageView.PART.no){
                    System.out.println("onTouch != no");
                    if(mMotionPart != 0 || mMotionPart != 5){
                        robotXBStartMotion(mMotionPart,mDirection,0, MOTION_CONTROL_MAX_SPEED,0,0, mToId);
                        if(mMotionPart == 4){
                            mTimerHandler.postDelayed(mTimerRun,500);
                        }
                    }
                }
            }
        });
    }

    private void initCtlLayoutHand(){
        mLeftHand = (VerticalSeekBar) findViewById(R.id.ctrl_left);
        mRightHand = (VerticalSeekBar) findViewById(R.id.ctrl_right);

        // On touch, the left bar sets part 2, with up giving direction 1 and down giving 2; any
        // other DIR keeps the previous direction. Release stops the current part. For example,
        // left up sends body_part 2001, control 1001 and speed 4.
        mLeftHand.setOnDirectionListener(new VerticalSeekBar.onDirectionListener() {
            @Override
            public void onDirection(boolean isTouch, VerticalSeekBar.DIR direction) {
                TraceUtil.e(TAG,"left isTouch="+isTouch+" direction="+direction);
                if(isTouch){
                    mMotionPart = 2;
                    if(direction==VerticalSeekBar.DIR.up){
                        mDirection = 1;
                        Toast.makeText(mContext, "向上", Toast.LENGTH_SHORT).show();
                    }else if(direction==VerticalSeekBar.DIR.down){
                        mDirection = 2;
                        Toast.makeText(mContext, "向下", Toast.LENGTH_SHORT).show();
                    }
                    robotXBStartMotion(mMotionPart,mDirection,0, MOTION_CONTROL_MAX_SPEED,0,0, mToId);
                }else{
                    robotXBStopMotion(mMotionPart,0, mToId);
                }
            }
        });

        // Same as the left bar, but with part 3, which maps to body_part 2002.
        mRightHand.setOnDirectionListener(new VerticalSeekBar.onDirectionListener() {
            @Override
            public void onDirection(boolean isTouch, VerticalSeekBar.DIR direction) {
                TraceUtil.e(TAG,"right isTouch="+isTouch+" direction="+direction);
                if(isTouch){
                    mMotionPart = 3;
                    if(direction==VerticalSeekBar.DIR.up){
                        mDirection = 1;
                        Toast.makeText(mContext, "向上", Toast.LENGTH_SHORT).show();
                    }else if(direction==VerticalSeekBar.DIR.down){
                        mDirection = 2;
                        Toast.makeText(mContext, "向下", Toast.LENGTH_SHORT).show();
                    }
                    robotXBStartMotion(mMotionPart,mDirection,0, MOTION_CONTROL_MAX_SPEED,0,0, mToId);
                }else{
                    robotXBStopMotion(mMotionPart,0, mToId);
                }
            }
        });
    }

    private void initCtlLayoutEmotion(){
        mDotLayout = (LinearLayout) findViewById(R.id.layout_dots);
        mEmojiViewPager = (ViewPager) findViewById(R.id.vp_emoji);

        mEmojiAdapter = new EmojiAdapter(this);
        mEmojiAdapter.setOnItemClick(new EmojiAdapter.onItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Positions start at 0 but the device index starts at 1, so the first emoji sends
                // {"emotion":1}.
                sendEmotion(position+1);
            }
        });
        mEmojiViewPager.setAdapter(mEmojiAdapter);
        mEmojiViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Enables only the dot for the selected page; the enabled state marks the current
                // page.
                int cnt = mDotLayout.getChildCount();
                for (int idx = 0; idx < cnt; idx++) {
                    mDotLayout.getChildAt(idx).setEnabled(false);
                    if (idx == i) {
                        mDotLayout.getChildAt(idx).setEnabled(true);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // Builds one dot for each item the adapter reports, with the first one enabled to match
        // the initial page.
        int cnt = mEmojiAdapter.getCount();
        for (int i = 0; i < cnt; i++) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.rightMargin = 20; //间距
            ImageView image = new ImageView(mContext);
            image.setLayoutParams(params);
            image.setBackgroundResource(R.drawable.selector_dot);
            image.setEnabled(false);
            if (i == 0) {
                image.setEnabled(true);
            }
            mDotLayout.addView(image);
        }
    }

    private void initCtlLayoutSpeech() {
        keyboardImg = (ImageView) findViewById(R.id.img_keyboard);
        sendContent = (EditText) findViewById(R.id.edit_send);
        sendBtn = (Button) findViewById(R.id.btn_send);
        speechImg = (ImageView) findViewById(R.id.img_speech);
        speeching = (SpeechView) findViewById(R.id.speeching);
        // Keeps isKeyBoardShow in step with the soft keyboard; the listener is removed in
        // onDestroy.
        keyBordStateUtil = new KeyBordStateUtil(this);
        keyBordStateUtil.addOnKeyBordStateListener(new KeyBordStateUtil.onKeyBordStateListener() {
            @Override
            public void onSoftKeyBoardShow(int keyBoardheight) {
                isKeyBoardShow = true;
            }

            @Override
            public void onSoftKeyBoardHide() {
                isKeyBoardShow = false;
            }
        });
        //初始化点击事件等
        mSpeechOnClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard icon toggles the soft keyboard, the send button sends non-empty
                // text and clears the field, and the speech icon appends recognized text to the
                // field without sending it.
                switch (v.getId()) {
                    case R.id.img_keyboard:
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (isKeyBoardShow) {
                            //hide keyboard
                            imm.hideSoftInputFromWindow(sendContent.getWindowToken(), 0);
                        } else {
                            //show keyboard
                            sendContent.setFocusable(true);
                            // The field is made focusable and given focus before showSoftInput,
                            // which needs a focused view to attach the keyboard to.
                            sendContent.setFocusableInTouchMode(true);
                            sendContent.requestFocus();
                            imm.showSoftInput(sendContent, InputMethodManager.SHOW_FORCED);
                        }
                        break;
                    case R.id.btn_send:
                        //点击发送按钮
                        if (!TextUtils.isEmpty(sendContent.getText().toString())) {
                            sendText(sendContent.getText().toString());
                            sendContent.setText("");
                        }
                        break;
                    case R.id.img_speech:
                        speechImg.setVisibility(View.INVISIBLE);
                        speeching.setVisibility(View.VISIBLE);
                        mSpeechClient.startRecognize(mContext, new IflySpeechClient.onRecognizeListener() {
                            @Override
                            public void onRecognize(boolean issuccess, String result) {
                                speechImg.setVisibility(View.VISIBLE);
                                speeching.setVisibility(View.INVISIBLE);

                                if (issuccess) {
                                    sendContent.append(result);
                                } else {
                                    if (!TextUtils.isEmpty(result)) {
                                        Toast.makeText(mContext, result, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        });

                        break;
                }
            }
        };

        keyboardImg.setOnClickListener(mSpeechOnClick);
        sendBtn.setOnClickListener(mSpeechOnClick);
        speechImg.setOnClickListener(mSpeechOnClick);
    }

    private void hideKeyBoard(){
        // Uses the tracked flag, so it does nothing unless KeyBordStateUtil reported the keyboard
        // as shown.
        if (isKeyBoardShow) {
            //hide keyboard
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(sendContent.getWindowToken(), 0);
        }
    }

    private void sendText(String content) {
        if (TextUtils.isEmpty(content)) {
            return;
        }
        // JSONObject.quote adds quotes and escapes, so ab"c becomes {"text":"ab\"c"}. It is sent
        // as setting type 7340289.
        String text = String.format(Locale.US,"{\"text\":%s}",JSONObject.quote(content));
        mNetApi.onSendSettingCMD(mToId, text, 7340289, NetApi.getSEQ());
    }

    private void sendEmotion(int index) {
        // Uses the same type as sendText but with an emotion field; Locale.US keeps %d in ASCII
        // digits, so 3 becomes {"emotion":3}.
        String text = String.format(Locale.US,"{\"emotion\":%d}",index);
        mNetApi.onSendSettingCMD(mToId, text, 7340289, NetApi.getSEQ());
    }

    private void sendDialog(String content) {
        if (TextUtils.isEmpty(content)) {
            return;
        }
        // Same body as sendText but sent as type 7340290; empty text sends nothing.
        String text = String.format(Locale.US,"{\"text\":%s}",JSONObject.quote(content));
        mNetApi.onSendSettingCMD(mToId, text, 7340290, NetApi.getSEQ());
    }

    //控制相关变量

    private static final int MOTION_CONTROL_MAX_SPEED   = 4;

    private View.OnClickListener navClickListener;
    private KeyBordStateUtil keyBordStateUtil;
    /**
     * Written only by the KeyBordStateUtil callbacks and read by the keyboard icon and
     * hideKeyBoard.
     */
    private boolean isKeyBoardShow = false;
    private View.OnClickListener mSpeechOnClick;

    //定时器相关参数
    private Handler mTimerHandler = new Handler();
    /**
     * Only the foot rotary posts this. Each run resends the start command and reposts itself after
     * 500 ms until a release sets mDirection to 5; onPause and the release also remove it.
     */
    private Runnable mTimerRun = new Runnable() {
        @Override
        public void run() {
            if(mDirection!=5){
                robotXBStartMotion(mMotionPart,mDirection,0, MOTION_CONTROL_MAX_SPEED,0,0, mToId);
                TraceUtil.e("VideoTest", "$$$$$$$$$$$$$$$$$$$$$$ "+mMotionPart+" #### "+mDirection);
                mTimerHandler.postDelayed(this, 500);
            }
        }
    };
}
