/*
 * Checks the record-audio permission for one activity and reports the result to a listener at
 * once. When the permission is missing, it also starts the system request. The answer to that
 * request arrives in the activity's permission-result callback under request code 201, not here.
 * stopCheck clears the flag that gates the report.
 */
package com.cysatro.cloudsee.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Tells whether the app may record audio (for talking to the camera), asking for the permission
 * when it is not granted yet.
 */
public class RecordAudioPermissionDetect {

    private static final int REQUEST_RECORD_AUDIO = 201;

    private Activity mActivity;
    private OnPermitRecordListener mListener;
    /**
     * Gates the report; each check sets it to true, and stopCheck sets it to false.
     */
    private boolean mChecking;

    public RecordAudioPermissionDetect(Activity activity, OnPermitRecordListener listener) {
        this.mActivity = activity;
        this.mListener = listener;
    }

    public void startCheckRecordPermission() {
        mChecking = true;
        boolean permit = ContextCompat.checkSelfPermission(mActivity, Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED;
        if (!permit) {
            ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_RECORD_AUDIO);
        }
        if (mChecking && mListener != null) {
            // Receives the state read before any request was made.
            mListener.isPermit(permit);
        }
    }

    public void stopCheck() {
        mChecking = false;
    }

    public interface OnPermitRecordListener {
        void isPermit(boolean flag);
    }
}
