/*
 * Keeps at most one spinner dialog in a static field. Each show first dismisses and forgets any
 * previous dialog, and dismissProgress may be called at any time, even when nothing is shown.
 */
package com.cysatro.cloudsee.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * The one "please wait" spinner of the camera screens.
 */
public class MyProgressUtil {

    private static ProgressDialog sDialog;

    public static void showProgressMsg(Context context, String msg, boolean cancelable, DialogInterface.OnCancelListener listener) {
        dismissProgress();
        sDialog = new ProgressDialog(context);
        sDialog.setMessage(msg);
        sDialog.setCancelable(cancelable);
        sDialog.setOnCancelListener(listener);
        sDialog.show();
    }

    public static void dismissProgress() {
        if (sDialog != null) {
            if (sDialog.isShowing()) {
                try {
                    sDialog.dismiss();
                } catch (IllegalArgumentException e) {
                    // its window is already gone with its activity
                }
            }
            // Cleared even when the dialog was already hidden, so this class stops holding the old
            // dialog and its context, and the next show starts fresh.
            sDialog = null;
        }
    }
}
