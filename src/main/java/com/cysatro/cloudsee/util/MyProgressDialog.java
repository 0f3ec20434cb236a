/*
 * Inflates a download-style layout into a styled dialog, and callers configure it through chained
 * setters for the message, the progress and the cancel listener. The bar runs from 0 to 100. The
 * back key always cancels it, while a touch outside cancels it only when the constructor flag is
 * true.
 */
package com.cysatro.cloudsee.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.common.util.util.AutoUtils;
import com.cysatro.cloudsee.R;

/**
 * Dialog with a progress bar (0..100) and a message; back cancels it and calls the cancel
 * listener. cancelOutside: whether a touch outside cancels it too.
 */
public class MyProgressDialog extends Dialog {

    private ProgressBar mProgressBar;
    private TextView mTxtMsg;

    public MyProgressDialog(Context context, boolean cancelOutside) {
        super(context, R.style.dialog);
        View view = View.inflate(context, R.layout.dialog_cloud_download, null);
        AutoUtils.auto(view);
        setContentView(view);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        mTxtMsg = (TextView) view.findViewById(R.id.txt_msg);
        mProgressBar.setMax(100);
        setCancelable(true);
        setCanceledOnTouchOutside(cancelOutside);
    }

    public MyProgressDialog setMsg(String msg) {
        mTxtMsg.setText(msg);
        return this;
    }

    /**
     * Overwrites the message text with the percentage, so any message set earlier is replaced; for
     * example, 42 shows "42%" and fills 42 of the bar's 100.
     */
    public MyProgressDialog setProgress(int progress) {
        mProgressBar.setProgress(progress);
        mTxtMsg.setText(progress + "%");
        return this;
    }

    public MyProgressDialog setCancelListener(DialogInterface.OnCancelListener listener) {
        setOnCancelListener(listener);
        return this;
    }
}
