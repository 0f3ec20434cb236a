/*
 * Drives the live view of one camera in the fixed window 0 through the native JniUtil and SovUtil
 * calls. init must supply the device before connect. connect starts the link once, and the result
 * arrives later through onHandler, which sets the connected flag and the link text. While
 * connected, pause calls pauseSurface, and a later connect hands the new surface to resumeSurface;
 * disconnect ends the link and resets both flags. A running record, marked by a non-null
 * mRecordPath, is stopped before pause or disconnect.
 */
package com.cysatro.cloudsee.presenter;

import android.content.Context;
import android.content.Intent;
import android.view.Surface;

import com.common.util.MvpPresenter;
import com.common.util.util.AlbumNotifyHelper;
import com.cysatro.cloudsee.R;
import com.cysatro.cloudsee.activity.RemoteListActivity;
import com.cysatro.cloudsee.bean.DeviceBean;
import com.cysatro.cloudsee.fragment.IVideoView;
import com.cysatro.cloudsee.view.RotaryImageView;
import com.jovision.AppConsts;
import com.jovision.CommonUtil;
import com.jovision.JniUtil;
import com.jovision.SovUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * The live video of one camera in one window: connects it to the surface, and does what the video
 * screen asks (stream quality, local record, snapshot, sound, talk, pan/tilt, playback).
 */
public class VideoPresenter implements MvpPresenter<IVideoView> {

    /**
     * Every native call uses this one window index, and onHandler ignores events for other
     * windows.
     */
    private static final int WINDOW = 0;

    private IVideoView mView;
    private Context mContext;
    private DeviceBean mDevice;
    private boolean isConnected = false;
    /**
     * isConnecting blocks a second connect while the first is pending; onHandler clears it when
     * the result arrives.
     */
    private boolean isConnecting = false;
    private boolean isRecordPermit = false;
    private int mStreamType = 1; // 1 HD, 2 standard, 3 fluent
    private String mRecordPath;
    /**
     * Direction of the pan/tilt move in progress, or 0 when there is none. It is kept so the stop
     * command can name the direction being stopped.
     */
    private int mPtzDirection = 0;

    public VideoPresenter(IVideoView view) {
        this.mView = view;
        // The view must be a Context; its application context is used for strings, media scans and
        // the app directories.
        this.mContext = ((Context) view).getApplicationContext();
    }

    @Override
    public void attachView(IVideoView view) {
        this.mView = view;
    }

    @Override
    public void detachView() {
        this.mView = null;
    }

    public void init(DeviceBean device) {
        this.mDevice = device;
    }

    public void connect(Surface surface) {
        // Does nothing without a device. A live link only gets the new surface, and while a link
        // is pending further calls are ignored.
        if (mDevice == null) {
            return;
        }
        if (isConnected) {
            JniUtil.resumeSurface(WINDOW, surface);
        } else if (!isConnecting) {
            isConnecting = true;
            setLinkState(mContext.getString(R.string.connecting));
            JniUtil.connect(WINDOW, mDevice.getDeviceId(), mDevice.getDeviceAccount(), mDevice.getDevicePwd(), surface);
        }
    }

    public void disconnect() {
        // A running record is stopped first, so its file is finished before the link goes down.
        if (mRecordPath != null) {
            stopRecord();
        }
        JniUtil.disconnect(WINDOW);
        isConnected = false;
        isConnecting = false;
    }

    public void pause() {
        if (isConnected) {
            if (mRecordPath != null) {
                stopRecord();
            }
            JniUtil.pauseSurface(WINDOW);
        }
    }

    public void resume() {
    }

    public boolean isConnected() {
        return isConnected;
    }

    public int getWindow() {
        return WINDOW;
    }

    /** HD -> standard -> fluent -> HD. */
    public void changeStream() {
        // Cycles 1 -> 2 -> 3 -> 1; with mStreamType 3, 3 % 3 + 1 = 1.
        int next = mStreamType % 3 + 1;
        // The stored type and the view change only if the native switch reports success.
        if (SovUtil.changeStreamType(WINDOW, next)) {
            mStreamType = next;
            if (mView != null) {
                mView.setVideoType(next);
            }
        } else {
            toast(mContext.getString(R.string.operate_fail));
        }
    }

    public void record() {
        if (mRecordPath == null) {
            // Named by the current time in milliseconds inside VIDEO_PATH.
            String path = AppConsts.VIDEO_PATH + System.currentTimeMillis() + ".mp4";
            // The directory is made first, and the record counts as started only when both steps
            // succeed.
            if (makeDirectory(AppConsts.VIDEO_PATH) && JniUtil.startRecord(WINDOW, path)) {
                mRecordPath = path;
                toast(mContext.getString(R.string.record_start));
            } else {
                toast(mContext.getString(R.string.operate_fail));
            }
        } else {
            // A second call stops the running record.
            stopRecord();
        }
    }

    private void stopRecord() {
        String path = mRecordPath;
        // The path is cleared before the native stop, so the presenter counts as not recording
        // even if stopping fails.
        mRecordPath = null;
        if (JniUtil.stopRecord(WINDOW)) {
            AlbumNotifyHelper.notifyScanDcim(mContext, path);
            toast(mContext.getString(R.string.record_saved, path));
        } else {
            toast(mContext.getString(R.string.operate_fail));
        }
    }

    public void takePhoto() {
        // Same scheme as record: a time-named file in CAPTURE_PATH, saved only if the directory
        // exists and the native snapshot succeeds.
        String path = AppConsts.CAPTURE_PATH + System.currentTimeMillis() + ".jpg";
        if (makeDirectory(AppConsts.CAPTURE_PATH) && JniUtil.screenshot(WINDOW, path)) {
            AlbumNotifyHelper.notifyScanDcim(mContext, path);
            toast(mContext.getString(R.string.photo_saved, path));
        } else {
            toast(mContext.getString(R.string.operate_fail));
        }
    }

    public void remotePlay() {
        // mView is used as a Context here, so a view must be attached. The window index is passed
        // along as the extra "window".
        Intent intent = new Intent((Context) mView, RemoteListActivity.class);
        intent.putExtra("window", WINDOW);
        ((Context) mView).startActivity(intent);
    }

    /** mute: true = no sound from the camera. */
    public void mute(boolean mute) {
        // The native call takes the opposite flag, so sound is enabled when mute is false.
        JniUtil.enableSound(WINDOW, !mute);
    }

    /** Talk to the camera while on; needs the record-audio permission. */
    public void doubleCall(boolean on) {
        // Only turning talk on needs the permission flag; turning it off always reaches the native
        // call.
        if (on && !isRecordPermit) {
            toast(mContext.getString(R.string.no_record_permission));
            return;
        }
        JniUtil.enableTalk(WINDOW, on);
    }

    public void cloudCtrl(RotaryImageView.PART part) {
        // Works as press and release: top, bottom, left and right map to 1 to 4 and start a move.
        // Any other part stops the move in progress, if there is one, with its own direction.
        switch (part) {
            case top:
                mPtzDirection = 1;
                break;
            case bottom:
                mPtzDirection = 2;
                break;
            case left:
                mPtzDirection = 3;
                break;
            case right:
                mPtzDirection = 4;
                break;
            default:
                // Example: after top (1) starts a move, a release sends ptzCtrl(0, 1, false) and
                // resets the direction to 0, so a second release sends nothing.
                if (mPtzDirection != 0) {
                    SovUtil.ptzCtrl(WINDOW, mPtzDirection, false);
                    mPtzDirection = 0;
                }
                return;
        }
        SovUtil.ptzCtrl(WINDOW, mPtzDirection, true);
    }

    public void setRecordPermitFlag(boolean flag) {
        this.isRecordPermit = flag;
    }

    public void onHandler(int what, int arg1, int arg2, Object obj) {
        if (what == 211 && arg1 == WINDOW) { // connection change of this window
            isConnecting = false;
            // arg2 1 means connected. Any other value is a failure whose obj may carry JSON with a
            // reason field.
            if (arg2 == 1) {
                isConnected = true;
                setLinkState("");
                if (mView != null) {
                    mView.setVideoType(mStreamType);
                }
            } else {
                isConnected = false;
                String reason = "";
                try {
                    // A missing or non-JSON obj leaves the reason empty. A null obj becomes the
                    // text "null", which fails to parse and lands in the catch.
                    reason = new JSONObject(String.valueOf(obj)).optString("reason");
                } catch (JSONException e) {
                    // no reason given
                }
                setLinkState(mContext.getString(R.string.connect_fail, reason));
            }
        }
    }

    /**
     * Turns directory creation into a boolean, so record and takePhoto can combine it with the
     * native call.
     */
    private boolean makeDirectory(String path) {
        try {
            CommonUtil.createDirectory(path);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Link text and toasts are dropped while no view is attached.
     */
    private void setLinkState(String state) {
        if (mView != null) {
            mView.setLinkState(state);
        }
    }

    private void toast(String msg) {
        if (mView != null) {
            mView.toast(msg);
        }
    }
}
