/*
 * Builds and shows a two-button dialog from a caller's layout, scaled with AutoUtils before it is
 * set as content. The layout must contain TextViews with the ids title, content, cancel and
 * confirm. Each button dismisses the dialog first and then tells the optional listener which
 * button was pressed. The shown dialog is returned, so the caller can also dismiss it.
 */
package com.common.util.view.prompt;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.common.util.R;
import com.common.util.util.AutoUtils;

/**
 * Two-button prompt: the given layout holds a title, a content text and the cancel and confirm
 * buttons (ids title, content, cancel, confirm). The listener hears BUTTON_NEGATIVE or
 * BUTTON_POSITIVE.
 */
public class PromptDialogUtil {

    public static Dialog showDoubleDialog(Context context, int layoutId, String title, String content, String negativeText,
                                          String positiveText, final DialogInterface.OnClickListener listener) {
        final Dialog dialog = new Dialog(context, R.style.dialog);
        View view = View.inflate(context, layoutId, null);
        // Scaled before it is attached; AutoUtils.setSize must have run for this to change
        // anything.
        AutoUtils.auto(view);
        dialog.setContentView(view);
        ((TextView) view.findViewById(R.id.title)).setText(title);
        ((TextView) view.findViewById(R.id.content)).setText(content);
        TextView cancel = (TextView) view.findViewById(R.id.cancel);
        TextView confirm = (TextView) view.findViewById(R.id.confirm);
        cancel.setText(negativeText);
        confirm.setText(positiveText);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed before the listener is called, and the same dialog is passed to the
                // listener.
                dialog.dismiss();
                if (listener != null) {
                    listener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                }
            }
        });
        // Same flow as cancel, reporting BUTTON_POSITIVE instead.
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                }
            }
        });
        dialog.show();
        return dialog;
    }
}
