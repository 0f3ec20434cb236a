/*
 * Scales a view tree from design-screen pixels to the real screen. setSize stores one factor in a
 * static field: the shorter side of the display divided by the design width. auto then walks a
 * view, or an activity's content view, depth-first and multiplies fixed sizes, margins, padding
 * and text size by that factor in place. setSize must run before auto, or the factor stays 1 and
 * nothing changes.
 */
package com.common.util.util;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Screen adaptation: layouts give sizes in pixels of a design screen (setSize), and auto scales
 * each view's size, margins, padding and text to the real screen width.
 */
public class AutoUtils {
    /**
     * Shared by every caller of auto; 1 means no scaling.
     */
    private static float scale = 1f;

    public static void setSize(Context context, boolean hasStatusBar, int designWidth, int designHeight) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The shorter side is used so the factor is the same in portrait and landscape. Example: a
        // 1080x1920 display with designWidth 720 gives 1080 / 720 = 1.5.
        int width = Math.min(metrics.widthPixels, metrics.heightPixels);
        // A zero or negative width on either side falls back to 1 instead of dividing by zero.
        scale = designWidth > 0 && width > 0 ? (float) width / designWidth : 1f;
    }

    public static void auto(Activity activity) {
        auto(activity.findViewById(android.R.id.content));
    }

    public static void auto(View view) {
        if (view == null) {
            return;
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params != null) {
            // Only positive sizes are scaled, so MATCH_PARENT (-1) and WRAP_CONTENT (-2) are kept
            // as they are.
            if (params.width > 0) params.width = scaled(params.width);
            if (params.height > 0) params.height = scaled(params.height);
            if (params instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams m = (ViewGroup.MarginLayoutParams) params;
                m.setMargins(scaled(m.leftMargin), scaled(m.topMargin), scaled(m.rightMargin), scaled(m.bottomMargin));
            }
        }
        view.setPadding(scaled(view.getPaddingLeft()), scaled(view.getPaddingTop()),
                scaled(view.getPaddingRight()), scaled(view.getPaddingBottom()));
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // getTextSize is already in pixels, so the unit is set to pixels to avoid a second
            // density conversion.
            text.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, text.getTextSize() * scale);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                auto(group.getChildAt(i));
            }
        }
    }

    private static int scaled(int px) {
        // Rounds to the nearest pixel: 15 px at scale 1.5 gives 22.5, which rounds to 23.
        return Math.round(px * scale);
    }
}
