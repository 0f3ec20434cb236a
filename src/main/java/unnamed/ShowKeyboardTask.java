package unnamed;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Shows the soft keyboard for a view when posted to it, on the view's thread.
 */
public final class ShowKeyboardTask implements Runnable {
    final View view;

    public ShowKeyboardTask(View view) {
        this.view = view;
    }

    @Override
    public final void run() {
        InputMethodManager inputMethodManager =
                (InputMethodManager) view.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flags 0 request an explicit show, neither SHOW_IMPLICIT nor SHOW_FORCED.
        inputMethodManager.showSoftInput(view, 0);
    }
}
