/*
 * Shows short toasts centred vertically, using the custom toast_hud layout in place of the default
 * toast view. Each showToast inflates that layout, puts the text into its message TextView,
 * attaches the view to a new Toast and shows it. The int overload passes its value to
 * setText(int), so it must be a string resource id. The constructor only forwards to Toast.
 */
package com.common.util.util;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.common.util.R;

public class ToastUtil extends Toast {


    public ToastUtil(Context context) {
        super(context);

    }

    /**
     * 短 进度提示
     *
     * @param content
     */

    public static void showToast(Context context, String content) {

        //自定义Toast
        Toast mToast = new Toast(context);
        LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // It is inflated with no parent because the Toast, not a view group, hosts this view.
        View layout1 = inflate.inflate(R.layout.toast_hud, null);
        TextView textView = (TextView) layout1.findViewById(R.id.message);
        textView.setText(content);
        mToast.setView(layout1);
        mToast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        mToast.setDuration(Toast.LENGTH_SHORT);
        mToast.show();

    }

    public static void showToast(Context context, int info) {
        //自定义Toast
        Toast mToast = new Toast(context);
        LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout1 = inflate.inflate(R.layout.toast_hud, null);
        TextView textView = (TextView) layout1.findViewById(R.id.message);
        // A value that is not a valid string resource id makes setText(int) throw.
        textView.setText(info);
        mToast.setView(layout1);
        mToast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        mToast.setDuration(Toast.LENGTH_SHORT);
        mToast.show();
    }

}
