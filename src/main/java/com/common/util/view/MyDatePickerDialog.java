/*
 * Plain date picker dialog that passes its listener and start date straight to DatePickerDialog;
 * the month is zero-based, as there.
 */
package com.common.util.view;

import android.app.DatePickerDialog;
import android.content.Context;

/**
 * Date picker dialog of the camera screens.
 */
public class MyDatePickerDialog extends DatePickerDialog {

    public MyDatePickerDialog(Context context, OnDateSetListener listener, int year, int month, int dayOfMonth) {
        super(context, listener, year, month, dayOfMonth);
    }
}
