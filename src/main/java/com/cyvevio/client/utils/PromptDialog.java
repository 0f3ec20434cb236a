/*
 * Builds a dialog with no title bar in code. The builder only collects the title, the message, the
 * button text and an optional listener. create lays them out in a padded vertical column and
 * returns the dialog without showing it. Each create call makes a new dialog from the builder's
 * current fields.
 */
package com.cyvevio.client.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Prompt with a title, a message and one button. Without a listener the button just closes it.
 */
public class PromptDialog extends Dialog {

    private PromptDialog(Activity context) {
        super(context);
    }

    public static class Builder {
        private final Activity context;
        private String title;
        private String content;
        private String positiveText;
        private DialogInterface.OnClickListener positiveListener;

        public Builder(Activity context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setContent(String content) {
            this.content = content;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public PromptDialog create() {
            final PromptDialog dialog = new PromptDialog(context);
            // Must come before setContentView below, as the platform requires for window features;
            // it drops the default title row, so only the title TextView shows.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            // Converts 16 density-independent pixels to physical pixels, truncated; a density of
            // 2.0 gives 32, and 1.5 gives 24.
            int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
            root.setPadding(pad, pad, pad, pad);

            TextView titleView = new TextView(context);
            titleView.setText(title);
            titleView.setTextSize(18);
            root.addView(titleView);

            TextView contentView = new TextView(context);
            contentView.setText(content);
            // Vertical padding only, which leaves one pad of space above and below the message.
            contentView.setPadding(0, pad, 0, pad);
            root.addView(contentView);

            Button button = new Button(context);
            button.setText(positiveText);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener runs first, and the dialog is dismissed afterwards in every
                    // case, so a listener cannot keep it open.
                    if (positiveListener != null) {
                        positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    }
                    dialog.dismiss();
                }
            });
            // The button spans the full width of the column.
            root.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            dialog.setContentView(root);
            return dialog;
        }
    }
}
