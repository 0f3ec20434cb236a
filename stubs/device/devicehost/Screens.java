// The device's touch screen for the console and the tests: finds views by id name (also in the
// dialogs on top, "id#2" = the second one), taps the way a finger would (the tapped view or the
// nearest parent that takes clicks; nothing if that one is disabled), tells the surfaces of a
// screen that they exist and their size, and shows the toasts.
package devicehost;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class Screens {
    private static Toast lastToast;

    /** The index-th (1-based, "id#n") view with that id name: dialogs on top first, then the screen. */
    public static View find(Activity activity, String spec) {
        String name = spec;
        int index = 1;
        int hash = spec.indexOf('#');
        if (hash > 0) {
            name = spec.substring(0, hash);
            index = Integer.parseInt(spec.substring(hash + 1));
        }
        int id = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
        List<View> found = new ArrayList<>();
        if (id != 0) {
            List<Dialog> dialogs = ShadowDialog.getShownDialogs();
            for (int i = dialogs.size() - 1; i >= 0 && found.isEmpty(); i--) {
                Dialog d = dialogs.get(i);
                if (d.isShowing() && d.getWindow() != null) {
                    collect(d.getWindow().getDecorView(), id, found);
                }
            }
            if (found.isEmpty()) {
                collect(activity.getWindow().getDecorView(), id, found);
            }
        }
        if (found.size() < index) {
            throw new IllegalArgumentException("no view " + spec + " on this screen");
        }
        return found.get(index - 1);
    }

    private static void collect(View view, int id, List<View> found) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view.getId() == id) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, found);
            }
        }
    }

    /** Back goes to the dialog on top, if one shows. */
    public static boolean backOnDialog() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing()) {
                dialogs.get(i).onBackPressed();
                return true;
            }
        }
        return false;
    }

    /** A tap: the view itself if it takes clicks, else its nearest parent that does; false if that one is disabled. */
    public static boolean tap(View view) {
        View target = view;
        while (!target.isClickable() && !target.hasOnClickListeners()) {
            ViewParent parent = target.getParent();
            if (!(parent instanceof View)) {
                target = view;
                break;
            }
            target = (View) parent;
        }
        if (!target.isEnabled()) {
            return false; // a disabled view takes the touch and does nothing
        }
        target.performClick();
        return true;
    }

    public static boolean longPress(View view) {
        View target = view;
        while (!target.isLongClickable()) {
            ViewParent parent = target.getParent();
            if (!(parent instanceof View)) {
                target = view;
                break;
            }
            target = (View) parent;
        }
        if (!target.isEnabled()) {
            return false; // a disabled view takes the touch and does nothing
        }
        target.performLongClick();
        return true;
    }

    /** A finger down and up at (x, y), given in per cent of the view's size. */
    public static void press(View view, float xPercent, float yPercent) {
        float x = view.getWidth() * xPercent / 100f;
        float y = view.getHeight() * yPercent / 100f;
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x, y, 0);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
    }

    /** The surfaces of a new screen come into being, as the window shows them. */
    public static void createSurfaces(View view) {
        if (view instanceof SurfaceView) {
            SurfaceHolder holder = ((SurfaceView) view).getHolder();
            for (SurfaceHolder.Callback c : new ArrayList<>(shadowOf((SurfaceView) view).getFakeSurfaceHolder().getCallbacks())) {
                c.surfaceCreated(holder);
                c.surfaceChanged(holder, android.graphics.PixelFormat.RGBA_8888, view.getWidth(), view.getHeight());
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                createSurfaces(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** The texts of the toasts shown since the last call. */
    public static List<String> newToasts() {
        List<String> texts = new ArrayList<>();
        List<Toast> toasts = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getShownToasts();
        for (int i = toasts.indexOf(lastToast) + 1; i < toasts.size(); i++) {
            Toast t = toasts.get(i);
            texts.add(t.getView() != null ? texts(t.getView()) : ShadowToast.getTextOfLatestToast());
        }
        lastToast = toasts.isEmpty() ? null : toasts.get(toasts.size() - 1);
        return texts;
    }

    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder sb = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }
}
